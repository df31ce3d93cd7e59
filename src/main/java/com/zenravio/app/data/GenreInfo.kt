/*
 * A TMDB genre as id and name, with defaults for absent keys.
 */
package com.zenravio.app.data

data class GenreInfo(val id: Int = 0, val name: String = "")
