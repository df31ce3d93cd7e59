/*
 * Maps a list index to a content type by applying the per-item function to that item.
 */
package com.zenravio.app

class CatalogShelfContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
