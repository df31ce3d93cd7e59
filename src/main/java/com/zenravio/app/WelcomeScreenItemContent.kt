/*
 * Builds a lazy-list item lambda drawing the poster at each index, flagging the one equal to
 * current.
 */
package com.zenravio.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zenravio.app.data.CatalogItem

private fun welcomeScreenItemContent(items: List<CatalogItem>, current: CatalogItem): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    WelcomePoster(item = item, selected = item == current)
}
