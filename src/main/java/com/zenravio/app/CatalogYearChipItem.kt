/*
 * Renders one year filter chip in a lazy list, looked up by index. All chips share one
 * selectedYear state, which sets each chip's highlight and is passed to CatalogYearClick along
 * with the year.
 */
package com.zenravio.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class CatalogYearChipItem(
    private val items: List<String>,
    private val selectedYear: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val year = items[i]
        // Years are compared as strings, so the highlight needs an exact text match.
        val selected = catalogSectionSelectedYear(selectedYear) == year
        FilterChip(
            selected = selected,
            onClick = remember(year) { CatalogYearClick(year, selectedYear) },
            label = { Text(CatalogYearLabel(year)) },
        )
    }
}
