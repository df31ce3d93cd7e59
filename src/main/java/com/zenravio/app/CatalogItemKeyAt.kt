/*
 * Adapts a per-item key function to an index lookup over the given list.
 */
package com.zenravio.app

import com.zenravio.app.data.CatalogItem

internal class CatalogItemKeyAt(
    private val key: (CatalogItem) -> Any,
    private val items: List<CatalogItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
