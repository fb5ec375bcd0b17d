package app.collections;

import java.util.AbstractCollection;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public abstract class MutableCollectionsKt extends CollectionBase {
    public static void addAllElements(AbstractCollection abstractCollection, List list) {
        Intrinsics.checkNotNullParameter(list, "elements");
        // Appends every element in list order. The list itself must be non-null.
        abstractCollection.addAll(list);
    }
}
