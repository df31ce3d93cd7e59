/*
 * Maps a list index to the key that the given function derives from that item.
 */
package com.zenravio.app

internal class AdminScreenItemKey<T>(val key: (T) -> Any, val items: List<T>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
