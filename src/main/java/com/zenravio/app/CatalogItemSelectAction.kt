/*
 * Click handler that, when invoked, overwrites the shared selection with this item paired with its
 * type string.
 */
package com.zenravio.app

import androidx.compose.runtime.MutableState
import com.zenravio.app.data.CatalogItem

internal class CatalogItemSelectAction(
    private val item: CatalogItem,
    private val type: String,
    private val selected: MutableState<Pair<CatalogItem, String>?>,
) : () -> Unit {
    override fun invoke() {
        selected.value = item to type
    }
}
