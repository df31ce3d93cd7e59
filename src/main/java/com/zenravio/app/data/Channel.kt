/*
 * Holds one channel record read from JSON, with SerializedName mapping snake_case keys onto Kotlin
 * names; the now-playing fields carry the current title, progress and upcoming Programme entries.
 */
package com.zenravio.app.data

import com.google.gson.annotations.SerializedName

/**
 * Only id, name and embedUrl have no constructor default; primaryEmbedUrl has no SerializedName,
 * so it is read under its own name.
 */
data class Channel(
    val id: String,
    val name: String,
    val description: String = "",
    @SerializedName("logo_url") val logoUrl: String = "",
    @SerializedName("preview_url") val previewUrl: String = "",
    @SerializedName("embed_url") val embedUrl: String,
    val category: String = "",
    @SerializedName("is_active") val active: Boolean = true,
    @SerializedName("now_playing_title") val nowPlayingTitle: String = "",
    @SerializedName("now_playing_progress") val nowPlayingProgress: Int = 0,
    @SerializedName("now_playing_has_guide") val hasGuide: Boolean = false,
    @SerializedName("now_playing_next_programmes") val nextProgrammes: List<Programme> = emptyList(),
    val primaryEmbedUrl: String = ""
)
