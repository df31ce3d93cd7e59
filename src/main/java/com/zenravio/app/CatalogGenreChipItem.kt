/*
 * Renders one genre filter chip in a lazy list, looked up by index. All chips share one
 * selectedGenre state that holds a genre id; it sets each chip's highlight and is passed to
 * CatalogGenreClick along with the genre.
 */
package com.zenravio.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.zenravio.app.data.GenreInfo

class CatalogGenreChipItem(
    private val items: List<GenreInfo>,
    private val selectedGenre: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val genre = items[i]
        // Compared by id, so the shared state holds an Int rather than the GenreInfo itself.
        val selected = catalogSectionSelectedGenre(selectedGenre) == genre.id
        FilterChip(
            selected = selected,
            onClick = remember(genre) { CatalogGenreClick(genre, selectedGenre) },
            label = { Text(CatalogGenreLabel(genre)) },
        )
    }
}
