package app.collections;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;

/**
 * The one shared empty set.
 */
public final class EmptySet extends AbstractSet implements Serializable, KMappedMarker {
    public static final EmptySet INSTANCE = new EmptySet();

    private EmptySet() {
    }

    @Override
    public Iterator iterator() {
        return Collections.emptyIterator();
    }

    @Override
    public int size() {
        return 0;
    }
}
