package app.collections;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

public abstract class ListsKt {
    public static IntRange getIndices(Collection collection) {
        Intrinsics.checkNotNullParameter(collection, "<this>");
        // The end is size - 1, so an empty collection gives 0 to -1.
        return new IntRange(0, collection.size() - 1);
    }

    public static List listOfOne(Object obj) {
        List singletonList = Collections.singletonList(obj);
        Intrinsics.checkNotNullExpressionValue(singletonList, "singletonList(...)");
        return singletonList;
    }

    public static int getLastIndex(List list) {
        // Returns -1 for an empty list.
        return list.size() - 1;
    }

    public static List listOfVararg(Object... objArr) {
        Intrinsics.checkNotNullParameter(objArr, "elements");
        // No arguments gives the shared EmptyList rather than a new list.
        if (objArr.length > 0) {
            return ArraysKt.asList(objArr);
        }
        return EmptyList.INSTANCE;
    }
}
