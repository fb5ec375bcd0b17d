package app.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import kotlin.jvm.functions.Function1;

import org.junit.Test;

public class CollectionsRulesTest {
    private final Function1 upper = element -> element.toString().toUpperCase();

    @Test
    public void joinToStringMaskPicksTheDefaults() {
        List<String> items = Arrays.asList("a", "b");
        assertEquals("A;B", CollectionsKt.joinToString(items, ";", "<", ">", upper, 30));
        assertEquals("<A, B>", CollectionsKt.joinToString(items, ";", "<", ">", upper, 1));
        assertEquals("<a;b>", CollectionsKt.joinToString(items, ";", "<", ">", upper, 32));
        assertEquals("", CollectionsKt.joinToString(Collections.emptyList(), ";", null, null, upper, 30));
    }

    @Test
    public void toListAndToSetSizeTheirResult() {
        assertSame(EmptyList.INSTANCE, CollectionsKt.toList(new ArrayList<>()));
        assertSame(EmptySet.INSTANCE, CollectionsKt.toSet(new ArrayList<>()));
        List<?> one = CollectionsKt.toList(Collections.singleton("x"));
        assertEquals(Collections.singletonList("x"), one);
        assertThrows(UnsupportedOperationException.class, () -> CollectionsKt.toSet(Arrays.asList("x")).add("y"));
        Iterable<String> iterable = () -> Arrays.asList("b", "a").iterator();
        assertEquals(Arrays.asList("b", "a"), CollectionsKt.toList(iterable));
        Set<?> set = CollectionsKt.toSet(Arrays.asList("b", "a", "b"));
        assertEquals(Arrays.asList("b", "a"), new ArrayList<>(set));
        assertEquals(Arrays.asList("b", "a"), CollectionsKt.distinct(Arrays.asList("b", "a", "b")));
    }

    @Test
    public void floatArrayListComparesBits() {
        FloatArrayList list = new FloatArrayList(new float[]{0.0f, Float.NaN, 2f, 2f});
        assertTrue(list.contains(Float.NaN));
        assertFalse(list.contains(-0.0f));
        assertFalse(list.contains(2.0d));
        assertEquals(1, list.indexOf(Float.NaN));
        assertEquals(3, list.lastIndexOf(2f));
        assertEquals(-1, new FloatArrayList(new float[0]).lastIndexOf(2f));
    }

    @Test
    public void subListsReadTheBaseListAtTheirOffset() {
        float[] values = {0f, 1f, 2f, 3f, 4f, 5f};
        List<?> outer = new FloatArrayList(values).subList(1, 5);
        SubList inner = (SubList) outer.subList(1, 3);
        assertEquals(2, inner.offset);
        assertEquals(Arrays.asList(2f, 3f), new ArrayList<>(inner));
        values[2] = 9f;
        assertEquals(9f, inner.get(0));
        assertThrows(IndexOutOfBoundsException.class, () -> inner.get(2));
        assertThrows(IndexOutOfBoundsException.class, () -> outer.subList(2, 5));
    }

    @Test
    public void arrayIteratorStopsAtTheEnd() {
        ArrayIterator it = new ArrayIterator(new Object[]{"a"});
        assertEquals("a", it.next());
        assertThrows(NoSuchElementException.class, it::next);
        assertThrows(NoSuchElementException.class, it::next);
        assertEquals(1, it.index);
        assertFalse(it.hasNext());
        assertThrows(UnsupportedOperationException.class, it::remove);
        ArrayIterator listIterator = new ArrayIterator(new FloatArrayList(new float[]{1f}));
        assertEquals(1f, listIterator.next());
        assertThrows(NoSuchElementException.class, listIterator::next);
    }
}
