package com.zenravio.app.data

import retrofit2.http.GET

/** The channels API answers each list inside "data". */
data class ApiList<T>(val data: List<T> = emptyList())

interface SuperflixApi {
    @GET("channels") suspend fun channels(): ApiList<Channel>
    @GET("channels/categories") suspend fun channelCategories(): ApiList<Category>
    @GET("events") suspend fun events(): ApiList<Event>
}
