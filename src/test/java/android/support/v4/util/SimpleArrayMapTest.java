/*
 * Exercises SimpleArrayMap against its public methods: one test grows a map past the cached
 * capacities 4 and 8, replaces a value, stores a null key and removes everything; the other
 * compares it with a HashMap holding the same entries.
 */
package android.support.v4.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SimpleArrayMapTest {
    @Test
    public void putGetRemoveGrowPastEightAndHoldANullKey() {
        SimpleArrayMap<String, Integer> map = new SimpleArrayMap<>();
        // Capacity grows 4, 8, 12, 18, then 27 as size reaches each length.
        for (int i = 0; i < 20; i++) assertNull(map.put("key" + i, i));
        assertEquals(Integer.valueOf(7), map.put("key7", 70));
        assertEquals(20, map.size());
        for (int i = 0; i < 20; i++) assertEquals(i == 7 ? 70 : i, (int) map.get("key" + i));

        assertNull(map.get(null));
        // The null key is stored under hash 0 and found by indexOfNull.
        map.put(null, -1);
        assertTrue(map.containsKey(null));
        assertEquals(-1, (int) map.get(null));
        assertTrue(map.containsValue(70));

        assertEquals(3, (int) map.remove("key3"));
        assertNull(map.remove("key3"));
        assertFalse(map.containsKey("key3"));
        // The repeated key3 removal just returns null; only the null key remains.
        for (int i = 0; i < 20; i++) map.remove("key" + i);
        assertEquals(1, map.size());
        assertEquals(-1, (int) map.remove(null));
        assertTrue(map.isEmpty());
    }

    @Test
    public void equalsAMapWithTheSameEntriesAndNoOther() {
        SimpleArrayMap<String, String> map = new SimpleArrayMap<>();
        Map<String, String> other = new HashMap<>();
        for (String key : new String[] {"a", "b", null}) {
            map.put(key, "v" + key);
            other.put(key, "v" + key);
        }
        assertTrue(map.equals(other));
        // Both sum key hash XOR value hash per entry.
        assertEquals(other.hashCode(), map.hashCode());
        other.put("b", "changed");
        // Sizes match, so the changed value decides.
        assertFalse(map.equals(other));
        other.put("b", "vb");
        other.put("c", "vc");
        assertFalse(map.equals(other));
        map.put("c", null);
        other.put("c", null);
        // The null value matches because other contains "c".
        assertTrue(map.equals(other));
    }
}
