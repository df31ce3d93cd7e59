/*
 * Maps a list index to a stable key by applying the per-item key function.
 */
package com.zenravio.app

class CatalogShelfKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
