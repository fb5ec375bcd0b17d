/* Stand-in for the media player's track selection parameters, passed on unchanged. */
package trackselection;

public class SelectionParameters {
}
