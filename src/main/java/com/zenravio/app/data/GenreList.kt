/*
 * Wraps a list of genres, which is empty when none is given.
 */
package com.zenravio.app.data

data class GenreList(
    val genres: List<GenreInfo> = emptyList()
)
