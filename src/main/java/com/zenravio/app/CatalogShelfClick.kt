/*
 * Binds one catalog item to a click callback, giving a handler that takes no arguments.
 */
package com.zenravio.app

import com.zenravio.app.data.CatalogItem

internal class CatalogShelfClick(
    private val click: (CatalogItem) -> Unit,
    private val item: CatalogItem,
) : () -> Unit {
    override fun invoke() { click(item) }
}
