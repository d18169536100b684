package org.galteza.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ContainersTest {

    /** replace_2 moves an existing new key into the old key's place, also when the two are next to each other */
    @Test
    void orderedMapReplacesNextToTheNewKey() {
        for (String[] keys : new String[][] {{"b", "c"}, {"c", "b"}}) {
            OrderedMap map = new OrderedMap();
            for (String k : new String[] {"a", "b", "c", "d"})
                map.put(k, k.toUpperCase());
            assertEquals(keys[0].toUpperCase(), map.replace_2(keys[0], keys[1], "X"));
            assertEquals(Arrays.asList("a", keys[1], "d"), new ArrayList(map.keySet()));
            assertEquals(keys[1].toUpperCase(), map.get(keys[1]));
        }
    }

    /** putAll grows a map that was made with room for one entry */
    @Test
    void orderedMapTakesAllIntoTheSmallestTable() {
        java.util.LinkedHashMap other = new java.util.LinkedHashMap();
        for (String k : new String[] {"c", "a", "b"})
            other.put(k, k.toUpperCase());
        OrderedMap map = new OrderedMap(1);
        map.putAll(other);
        assertEquals(Arrays.asList("c", "a", "b"), new ArrayList(map.keySet()));
        assertEquals("B", map.get("b"));
    }

    /** A cloned queue has its own elements */
    @Test
    void clonedQueuesAreApart() {
        Queue q = new Queue();
        q.push("a");
        q.push("b");
        Queue c = (Queue)q.clone();
        c.poke(0, "x");
        c.push("c");
        assertEquals("a", q.peek(0));
        assertEquals(2, q.size());
        assertEquals("x", c.peek(0));
    }
}
