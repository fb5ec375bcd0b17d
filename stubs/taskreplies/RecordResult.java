/* Stand-in for the messaging plugin's record-shaped task result, sent as is. */
package taskreplies;

public class RecordResult {
}
