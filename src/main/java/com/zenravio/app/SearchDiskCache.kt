package com.zenravio.app

import com.zenravio.app.data.CatalogItem

/**
 * Search results for one query with the time they were saved.
 */
internal data class SearchDiskCache(
    val savedAt: Long,
    val items: List<CatalogItem>
)
