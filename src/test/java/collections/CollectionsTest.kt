/*
 * Checks binarySearch over the first part of an array, the ideal-size helpers, and the access
 * order of LruCache.
 */
package collections

import org.junit.Assert.assertEquals
import org.junit.Test

class CollectionsTest {
    @Test
    fun binarySearchFindsOrGivesTheInsertionPoint() {
        val array = intArrayOf(2, 4, 6, 8, 99)
        // Only the first four elements are searched.
        assertEquals(2, binarySearch(array, 4, 6))
        // An absent key returns the inverted insertion point: 1 would go at 0, so the result is
        // 0.inv(), which is -1.
        assertEquals(0.inv(), binarySearch(array, 4, 1))
        assertEquals(2.inv(), binarySearch(array, 4, 5))
        assertEquals(4.inv(), binarySearch(array, 4, 99))
    }

    @Test
    fun idealSizesArePowersOfTwoLessTwelveBytes() {
        assertEquals(20, idealByteArraySize(20))
        assertEquals(52, idealByteArraySize(21))
        // Six ints are 24 bytes, whose ideal size is 52 bytes, which holds 13 ints.
        assertEquals(13, idealIntArraySize(6))
        assertEquals(Int.MAX_VALUE, idealByteArraySize(Int.MAX_VALUE))
    }

    @Test
    fun lruCacheIteratesLeastRecentlyUsedFirst() {
        val cache = LruCache<String, Int>(4, 0.75f)
        cache.put("a", 1)
        cache.put("b", 2)
        cache.put("c", 3)
        cache.get("a")
        // Reading a and putting b again move them to the end in that order, which leaves c as the
        // oldest.
        cache.put("b", 20)
        assertEquals(listOf("c", "a", "b"), cache.entries().map { it.key })
        assertEquals(20, cache.remove("b"))
    }
}
