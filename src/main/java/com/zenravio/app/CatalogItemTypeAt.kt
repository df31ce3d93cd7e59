/*
 * Maps a list index to the content type computed for that catalog item.
 */
package com.zenravio.app

import com.zenravio.app.data.CatalogItem

internal class CatalogItemTypeAt(
    private val contentType: (CatalogItem) -> Any?,
    private val items: List<CatalogItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
