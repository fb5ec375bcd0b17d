package app.collections;

import java.util.Arrays;
import java.util.List;

public abstract class ArraysKt {
    /** A fixed-size list view of the array: writes to either show in the other. */
    public static List asList(Object[] array) {
        return Arrays.asList(array);
    }
}
