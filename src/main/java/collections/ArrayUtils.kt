@file:JvmName("ArrayUtils")

package collections

/**
 * An empty long array.
 */
@JvmField
val EMPTY_LONGS: LongArray = LongArray(0)

/**
 * An empty int array.
 */
@JvmField
val EMPTY_INTS: IntArray = IntArray(0)

/**
 * An empty Object array.
 */
@JvmField
val EMPTY_OBJECTS: Array<Any?> = arrayOfNulls(0)

/**
 * True when both are null or the same reference; otherwise equals decides.
 */
fun equal(a: Any?, b: Any?): Boolean {
    return if (a === b) true else a != null && a == b
}

/**
 * Returns an integer &gt;= the size to allocate for a byte array
 * holding `need` bytes (total).
 *
 * @param need the total number of bytes being requested
 * @return the size to allocate given the base need
 * @see .idealIntArraySize
 */
fun idealByteArraySize(need: Int): Int {
    for (i in 4..31) {
        // Sizes are powers of two minus 12. For example, need 20 gives 32 - 12 = 20, and need 21
        // gives 64 - 12 = 52.
        if (need <= (1 shl i) - 12) {
            return (1 shl i) - 12
        }
    }
    // Needs above the largest candidate are returned unchanged.
    return need
}

/**
 * Returns an integer &gt;= the size to allocate for an int array for
 * `need` things (total).
 *
 * @param need the total number of items being requested
 * @return the size to allocate given the requested size.
 * @see .idealByteArraySize
 */
fun idealIntArraySize(need: Int): Int {
    // Need is scaled to bytes and back, so need 6 gives 24 bytes, rounds to 52, and returns 13.
    return idealByteArraySize(need * 4) / 4
}

/**
 * Searches the first [size] elements of the sorted [array] for [value].
 * Returns its index, or the bitwise complement of the insertion point if absent.
 */
fun binarySearch(array: IntArray, size: Int, value: Int): Int {
    // The first size elements must be sorted ascending. With duplicates, any matching index may be
    // returned.
    var lo = 0
    var hi = size - 1
    while (lo <= hi) {
        // ushr keeps the midpoint correct even if lo + hi overflows.
        val mid = (lo + hi).ushr(1)
        val midVal = array[mid]

        if (midVal < value) {
            lo = mid + 1
        } else if (midVal > value) {
            hi = mid - 1
        } else {
            return mid // value found
        }
    }
    // The result is negative, and inv() of it gives the insertion point, so -1 means insert at 0.
    return lo.inv() // value not present
}
