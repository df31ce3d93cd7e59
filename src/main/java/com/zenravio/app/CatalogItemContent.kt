/*
 * Renders the catalog entry at a lazy-list index, wiring a click action that stores the entry with
 * this list's type string in the shared selection state.
 */
package com.zenravio.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.zenravio.app.data.CatalogItem

internal class CatalogItemContent(
    private val items: List<CatalogItem>,
    private val type: String,
    private val selected: MutableState<Pair<CatalogItem, String>?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Rebuilt only when item or type changes between recompositions.
        val onClick = remember(item, type) {
            CatalogItemSelectAction(item, type, selected)
        }
        CatalogCard(item, onClick)
    }
}
