/*
 * Adapts a per-item key function to key lookups by index over the year items.
 */
package com.zenravio.app

class CatalogYearKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
