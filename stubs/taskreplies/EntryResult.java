/* Stand-in for the messaging plugin's entry-shaped task result, sent as is. */
package taskreplies;

public class EntryResult {
}
