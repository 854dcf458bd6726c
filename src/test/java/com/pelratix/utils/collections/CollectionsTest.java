/*
 * Unit tests of UniquePriorityQueue and WorkingSetCache, each driving one instance through a fixed
 * series of calls and checking its state after each step.
 */
package com.pelratix.utils.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class CollectionsTest {

    @Test
    void uniquePriorityQueueKeepsNoDuplicate() throws Exception {
        UniquePriorityQueue<Integer> q = new UniquePriorityQueue<Integer>();
        q.add(3);
        q.add(1);
        // The second add of 3 and the offer of 1 both return false, so five insertions leave three
        // elements.
        assertFalse(q.add(3));
        assertFalse(q.offer(1));
        q.offer(2);
        assertEquals(3, q.size());
        assertEquals(1, q.poll());
        assertEquals(2, q.poll());
        assertEquals(3, q.poll());
        assertNull(q.poll());
        // Once the queue is empty, poll gives null but remove throws.
        assertThrows(NoSuchElementException.class, q::remove);
        // An add from another thread must end within two seconds, which checks that none of the
        // calls above left the queue locked.
        Thread other = new Thread(() -> q.add(4));
        other.start();
        other.join(2000);
        assertFalse(other.isAlive(), "the lock was freed");
    }

    @Test
    void workingSetSweepDropsWhatWasNotUsed() {
        WorkingSetCache<String, String> cache = new WorkingSetCache<String, String>(0);
        cache.put("used", "u");
        cache.put("idle", "i");
        cache.processAll();     // both are new: kept
        assertEquals(2, cache.size());
        // Reading "used" marks it, so the next sweep keeps it and drops "idle", which was not
        // read.
        cache.get("used");
        cache.processAll();
        assertEquals("u", cache.get("used"));
        assertFalse(cache.containsKey("idle"));
        cache.processAll();
        assertEquals("used", cache.getKeyForValue("u"));    // a search is no use
        // The get after the second sweep counts only for the third, so this fourth sweep finds
        // "used" unread and drops it, leaving 0.
        cache.processAll();
        assertEquals(0, cache.size());
    }
}
