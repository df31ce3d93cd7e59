/*
 * Renders one country filter chip in a lazy list, looked up by index. All chips in the row share
 * one selectedCountry state, which sets each chip's highlight and is passed to CatalogCountryClick
 * along with the country.
 */
package com.zenravio.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class CatalogCountryChipItem(
    private val items: List<String>,
    private val selectedCountry: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val country = items[i]
        // A chip is highlighted only when the section's current country equals this entry.
        val selected = catalogSectionSelectedCountry(selectedCountry) == country
        FilterChip(
            selected = selected,
            onClick = remember(country) { CatalogCountryClick(country, selectedCountry) },
            label = { Text(CatalogCountryLabel(country)) },
        )
    }
}
