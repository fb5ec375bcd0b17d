package text;

/** String building shared by the collection messages. */
public abstract class TextUtil {
    /** prefix, the value, then suffix: (3, "Element index ", " is bad") gives "Element index 3 is bad". */
    public static String startBuilder(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    /** ("index: ", ", size: ", 5, 2) gives "index: 5, size: 2". */
    public static String formatPair(String firstLabel, String secondLabel, int first, int second) {
        return firstLabel + first + secondLabel + second;
    }
}
