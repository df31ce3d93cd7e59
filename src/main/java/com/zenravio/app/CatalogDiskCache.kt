/*
 * Groups catalog items and an id list with a savedAt value in one record.
 */
package com.zenravio.app

import com.zenravio.app.data.CatalogItem

internal data class CatalogDiskCache(
    val savedAt: Long,
    val ids: List<String>,
    val items: List<CatalogItem>
)
