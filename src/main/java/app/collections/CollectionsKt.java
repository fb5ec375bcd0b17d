package app.collections;

import text.TextUtil;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import kotlin.ranges.IntRange;

public abstract class CollectionsKt extends MutableCollectionsKt {
    public static final void appendAll(Iterable iterable, AbstractCollection abstractCollection) {
        Intrinsics.checkNotNullParameter(iterable, "<this>");
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            abstractCollection.add(it.next());
        }
    }

    /**
     * LinkedHashSet keeps the first occurrences in order: [b, a, b] gives [b, a].
     */
    public static List distinct(Iterable iterable) {
        LinkedHashSet linkedHashSet;
        Intrinsics.checkNotNullParameter(iterable, "<this>");
        if (iterable instanceof Collection) {
            linkedHashSet = new LinkedHashSet((Collection) iterable);
        } else {
            linkedHashSet = new LinkedHashSet();
            appendAll(iterable, linkedHashSet);
        }
        return toList(linkedHashSet);
    }

    public static Object first(List list) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        if (!list.isEmpty()) {
            return list.get(0);
        }
        throw new NoSuchElementException("List is empty.");
    }

    public static Object firstOrNull(List list) {
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    public static Object last(List list) {
        if (!list.isEmpty()) {
            return list.get(list.size() - 1);
        }
        throw new NoSuchElementException("List is empty.");
    }

    /**
     * Maps an index to its mirror. Example: size 5, index 1 gives 3. Valid indexes are 0 to size -
     * 1.
     */
    public static final int reverseIndex(IndexedCollection indexedCollection, int i) {
        if (i >= 0 && i <= indexedCollection.size() - 1) {
            return indexedCollection.size() - 1 - i;
        }
        throw new IndexOutOfBoundsException(TextUtil.startBuilder(i, "Element index ", " must be in range [") + new IntRange(0, indexedCollection.size() - 1) + "].");
    }

    /**
     * Positions include the end, so 0 to elementCount inclusive. Example: elementCount 5, position
     * 0 gives 5.
     */
    public static final int reversePosition(IndexedCollection indexedCollection, int i) {
        if (i >= 0 && i <= indexedCollection.elementCount()) {
            return indexedCollection.elementCount() - i;
        }
        throw new IndexOutOfBoundsException(TextUtil.startBuilder(i, "Position index ", " must be in range [") + new IntRange(0, indexedCollection.elementCount()) + "].");
    }

    public static final void joinTo(Iterable iterable, StringBuilder sb, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, CharSequence charSequence4, Function1 mapper) {
        Intrinsics.checkNotNullParameter(iterable, "<this>");
        sb.append(charSequence2);
        int i = 0;
        for (Object obj : iterable) {
            i++;
            // The separator goes before every element except the first, so none trails. An empty
            // iterable yields only prefix and postfix.
            if (i > 1) {
                sb.append(charSequence);
            }
            StringsKt.appendElement(sb, obj, mapper);
        }
        sb.append(charSequence3);
    }

    // set bits in the mask select the defaults for separator, prefix, postfix and transform
    public static String joinToString(Collection collection, String str, String str2, String str3, Function1 mapper, int i) {
        // Example: mask 30 keeps the given separator and mapper and empties prefix and postfix.
        // Mask 1 forces ", ".
        if ((i & 1) != 0) {
            str = ", ";
        }
        if ((i & 2) != 0) {
            str2 = "";
        }
        if ((i & 4) != 0) {
            str3 = "";
        }
        if ((i & 32) != 0) {
            mapper = null;
        }
        Intrinsics.checkNotNullParameter(collection, "<this>");
        StringBuilder sb = new StringBuilder();
        joinTo(collection, sb, str, str2, str3, "...", mapper);
        return sb.toString();
    }

    public static ArrayList toArrayList(Collection collection) {
        Intrinsics.checkNotNullParameter(collection, "<this>");
        return new ArrayList(collection);
    }

    public static Set toSet(Collection collection) {
        Object obj;
        Intrinsics.checkNotNullParameter(collection, "<this>");
        int size = collection.size();
        // Empty input returns the shared EmptySet, and one element returns a singleton set.
        // Neither can be added to.
        if (size != 0) {
            if (size != 1) {
                // Two or more elements keep their iteration order.
                LinkedHashSet linkedHashSet = new LinkedHashSet(MapsKt.mapCapacity(collection.size()));
                appendAll(collection, linkedHashSet);
                return linkedHashSet;
            }
            if (collection instanceof List) {
                obj = ((List) collection).get(0);
            } else {
                obj = collection.iterator().next();
            }
            Set singleton = Collections.singleton(obj);
            Intrinsics.checkNotNullExpressionValue(singleton, "singleton(...)");
            return singleton;
        }
        return EmptySet.INSTANCE;
    }

    public static List toList(Iterable iterable) {
        List list;
        Object obj;
        Intrinsics.checkNotNullParameter(iterable, "<this>");
        boolean z = iterable instanceof Collection;
        EmptyList emptyList = EmptyList.INSTANCE;
        // Collections return early: size 0 gives the shared empty list, size 1 a singleton, larger
        // sizes an ArrayList copy.
        if (z) {
            Collection collection = (Collection) iterable;
            int size = collection.size();
            if (size != 0) {
                if (size != 1) {
                    return toArrayList(collection);
                }
                if (iterable instanceof List) {
                    obj = ((List) iterable).get(0);
                } else {
                    obj = collection.iterator().next();
                }
                return ListsKt.listOfOne(obj);
            }
            return emptyList;
        }
        if (z) {
            list = toArrayList((Collection) iterable);
        } else {
            // A non-collection iterable is drained into a list, then sized the same way.
            ArrayList arrayList = new ArrayList();
            appendAll(iterable, arrayList);
            list = arrayList;
        }
        int size2 = list.size();
        if (size2 != 0) {
            if (size2 != 1) {
                return list;
            }
            return ListsKt.listOfOne(list.get(0));
        }
        return emptyList;
    }
}
