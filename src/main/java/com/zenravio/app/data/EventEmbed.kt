/*
 * Describes one embed source of an event, with the embed_url and youtube_embed_url keys mapped to
 * camelCase properties.
 */
package com.zenravio.app.data

import com.google.gson.annotations.SerializedName

data class EventEmbed(
    val provider: String = "",
    val quality: String = "",
    val slug: String = "",
    @SerializedName("embed_url") val embedUrl: String = "",
    @SerializedName("youtube_embed_url") val youtubeEmbedUrl: String = ""
)
