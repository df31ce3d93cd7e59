/*
 * Holds one immutable snapshot of catalog screen data: shelves, genres and search results in
 * string-keyed maps, plus search loading and error status.
 */
package com.zenravio.app

import com.zenravio.app.data.CatalogItem
import com.zenravio.app.data.GenreInfo

/**
 * Every field is a val, so changes need copy(); the defaults give an empty, idle state with
 * "filme" selected.
 */
data class CatalogState(
    val selectedType: String = "filme",
    val shelves: Map<String, CatalogShelfState> = emptyMap(),
    val genres: Map<String, List<GenreInfo>> = emptyMap(),
    val searchResults: Map<String, List<CatalogItem>> = emptyMap(),
    val searchLoading: Boolean = false,
    val searchError: String? = null,
)
