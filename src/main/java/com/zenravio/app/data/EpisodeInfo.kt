/*
 * Holds one episode's details, with SerializedName mapping JSON keys such as still_path and
 * air_date onto Kotlin names.
 */
package com.zenravio.app.data

import com.google.gson.annotations.SerializedName

data class EpisodeInfo(
    @SerializedName("episode_number") val number: Int,
    val name: String = "",
    val overview: String = "",
    @SerializedName("still_path") val stillPath: String? = null,
    @SerializedName("air_date") val airDate: String? = null,
    val runtime: Int? = null
) {
    /**
     * Prefixes stillPath with the TMDB w500 image base; a null stillPath yields an empty string.
     */
    val imageUrl: String
        get() = stillPath?.let { "https://image.tmdb.org/t/p/w500$it" } ?: ""
}
