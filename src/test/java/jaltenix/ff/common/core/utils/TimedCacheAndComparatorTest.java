/*
 * Checks that TimedCache returns values until they are removed, cleared or expired, and that
 * FlexGenericComparator orders objects by getters named as strings. Getters are compared one after
 * another, with a null value sorting before any other, and naming a missing getter or one whose
 * values have no natural order ends in FlexInternalException.
 */
package jaltenix.ff.common.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import jaltenix.ff.common.core.exceptions.FlexInternalException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * TimedCache expiry, remove and clear, and FlexGenericComparator.
 */
class TimedCacheAndComparatorTest
{
    public static class Item
    {
        private final String mGroup;
        private final Integer mRank;

        Item(String pGroup, Integer pRank)
        {
            mGroup = pGroup;
            mRank = pRank;
        }

        public String getGroup()
        {
            return mGroup;
        }

        public Integer getRank()
        {
            return mRank;
        }

        /**
         * Returns a fresh plain Object on each call, which has no natural order, for the
         * comparator's failure case.
         */
        public Object getOpaque()
        {
            return new Object();
        }

        @Override
        public String toString()
        {
            return mGroup + mRank;
        }
    }

    @Test
    void timedCacheExpiresRemovesAndClears() throws Exception
    {
        TimedCache<String, String> cache = new TimedCache<>(300);
        cache.put("a", "1");
        cache.put("b", "2");
        assertEquals("1", cache.get("a"));
        cache.remove("a");
        assertNull(cache.get("a"));
        cache.clear();
        assertNull(cache.get("b"));

        cache.put("c", "3");
        // Sleeping 450 ms outlasts the 300 given to the constructor, so the entry must have
        // expired.
        Thread.sleep(450);
        assertNull(cache.get("c"));
    }

    @Test
    void comparatorSortsByGettersInOrderNullsFirst()
    {
        List<Item> items = new ArrayList<>(Arrays.asList(new Item("b", 1), new Item("a", 2), new Item(null, 5),
                new Item("a", null), new Item("a", 1)));
        items.sort(new FlexGenericComparator<>("getGroup", "getRank"));
        // Sorted by group first, with null5 ahead of the a items, then by rank within a group,
        // where anull precedes a1.
        assertEquals("[null5, anull, a1, a2, b1]", items.toString());
        // With no getters named, every pair compares equal.
        assertEquals(0, new FlexGenericComparator<Item>().compare(items.get(0), items.get(4)));

        assertThrows(FlexInternalException.class, () -> items.sort(new FlexGenericComparator<>("getNothing")));
        assertThrows(FlexInternalException.class, () -> items.sort(new FlexGenericComparator<>("getOpaque")));
    }
}
