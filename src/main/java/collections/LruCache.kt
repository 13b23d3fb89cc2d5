/*
 * Wraps a LinkedHashMap in access order, so get and put move a key to the end. As a result,
 * entries() iterates from the least to the most recently used key.
 */
package collections

class LruCache<K : Any, V : Any>(initialCapacity: Int, loadFactor: Float) {
    private val entries: LinkedHashMap<K, V> = LinkedHashMap(initialCapacity, loadFactor, true)

    operator fun get(key: K): V? {
        return entries[key]
    }

    fun entries(): MutableSet<MutableMap.MutableEntry<K, V>> {
        return entries.entries
    }

    fun isEmpty(): Boolean {
        return entries.isEmpty()
    }

    fun put(key: K, value: V): V? {
        return entries.put(key, value)
    }

    fun remove(key: K): V? {
        return entries.remove(key)
    }
}
