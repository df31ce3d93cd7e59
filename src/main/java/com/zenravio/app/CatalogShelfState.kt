/*
 * Shelf UI state, which starts as loading with no items and no error.
 */
package com.zenravio.app

import com.zenravio.app.data.CatalogItem

data class CatalogShelfState(
    val loading: Boolean = true,
    val items: List<CatalogItem> = emptyList(),
    val error: String? = null
)
