/*
 * Welcome screen state; defaults mean loading with no items yet.
 */
package com.zenravio.app

import com.zenravio.app.data.CatalogItem

data class WelcomeState(
    val loading: Boolean = true,
    val items: List<CatalogItem> = emptyList()
)
