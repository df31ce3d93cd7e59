package com.zenravio.app.data

import com.google.gson.annotations.SerializedName

/**
 * A TMDB movie or tv show. Every field has a default, so Gson builds it through the no-argument
 * constructor and absent keys keep these defaults.
 */
data class CatalogItem(
    val id: Int = 0,
    val title: String? = null,
    val name: String? = null,
    val overview: String = "",
    @SerializedName("poster_path") val posterPath: String? = null,
    @SerializedName("backdrop_path") val backdropPath: String? = null,
    @SerializedName("vote_average") val rating: Double = 0.0,
    @SerializedName("release_date") val releaseDate: String? = null,
    @SerializedName("first_air_date") val firstAirDate: String? = null,
    @SerializedName("genre_ids") val genreIds: List<Int> = emptyList(),
    val genres: List<GenreInfo> = emptyList(),
    @SerializedName("origin_country") val originCountry: List<String> = emptyList(),
    @SerializedName("number_of_seasons") val seasons: Int = 0
) {
    val displayTitle: String get() = title ?: name.orEmpty()
    val posterUrl: String get() = posterPath?.let { "https://image.tmdb.org/t/p/w500$it" } ?: ""
    val backdropUrl: String get() = backdropPath?.let { "https://image.tmdb.org/t/p/w500$it" } ?: ""
    val year: String get() = (releaseDate ?: firstAirDate).orEmpty().take(4)
    /** Genre ids from a list page, or from a detail's genres. */
    val allGenreIds: List<Int> get() = genreIds.ifEmpty { genres.map { it.id } }
}
