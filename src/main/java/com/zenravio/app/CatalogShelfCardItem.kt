/*
 * Renders one catalog card of a shelf in a lazy list, looked up by index. Its click is sent to the
 * shared click callback with that item.
 */
package com.zenravio.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.zenravio.app.data.CatalogItem

class CatalogShelfCardItem(
    private val items: List<CatalogItem>,
    private val click: (CatalogItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val item = items[i]
        CatalogCard(
            item = item,
            onClick = remember(click, item) { CatalogShelfClick(click, item) },
        )
    }
}
