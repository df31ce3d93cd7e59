/*
 * Declares the TMDB endpoints as Retrofit suspend calls, each sending the key as the api_key query
 * parameter. List endpoints return a TmdbPage, the detail endpoints a single CatalogItem, genre
 * lists a GenreList and a season its SeasonDetails.
 */
package com.zenravio.app.data

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** One page of a TMDB list. */
data class TmdbPage(val results: List<CatalogItem> = emptyList())

interface TmdbApi {
    @GET("trending/all/week") suspend fun trendingAll(@Query("api_key") key: String): TmdbPage
    @GET("movie/popular") suspend fun popularMovies(@Query("api_key") key: String): TmdbPage
    @GET("tv/popular") suspend fun popularTv(@Query("api_key") key: String): TmdbPage
    /**
     * When genre is left null, Retrofit drops with_genres from the request, so only the origin
     * country filters the results.
     */
    @GET("discover/tv") suspend fun discoverTv(
        @Query("api_key") key: String,
        @Query("with_origin_country") originCountry: String,
        @Query("with_genres") genre: String? = null
    ): TmdbPage
    @GET("genre/movie/list") suspend fun movieGenres(@Query("api_key") key: String): GenreList
    @GET("genre/tv/list") suspend fun tvGenres(@Query("api_key") key: String): GenreList
    @GET("search/movie") suspend fun searchMovies(@Query("query") query: String, @Query("api_key") key: String): TmdbPage
    @GET("search/tv") suspend fun searchTv(@Query("query") query: String, @Query("api_key") key: String): TmdbPage
    @GET("tv/{id}/season/{season}") suspend fun season(@Path("id") id: Int, @Path("season") season: Int, @Query("api_key") key: String): SeasonDetails
    /**
     * The id is a String here, unlike the Int path id of season, so callers pass it as text.
     */
    @GET("movie/{id}") suspend fun movie(@Path("id") id: String, @Query("api_key") key: String): CatalogItem
    @GET("tv/{id}") suspend fun tv(@Path("id") id: String, @Query("api_key") key: String): CatalogItem
}
