/*
 * Holds one event record that Gson can read from JSON, where annotated properties map snake_case
 * keys such as start_time and play_event_url. Each event also carries its list of embed sources.
 */
package com.zenravio.app.data

import com.google.gson.annotations.SerializedName

/**
 * Only id and title have no default value.
 */
data class Event(
    val id: String,
    val title: String,
    val description: String = "",
    val poster: String = "",
    val time1: String = "",
    val time2: String = "",
    @SerializedName("start_time") val startTime: String = "",
    val status: String = "",
    val category: String = "",
    val competition: String = "",
    @SerializedName("play_event_url") val playUrl: String = "",
    @SerializedName("time1_name") val team1: String = "",
    @SerializedName("time2_name") val team2: String = "",
    val embeds: List<EventEmbed> = emptyList()
)
