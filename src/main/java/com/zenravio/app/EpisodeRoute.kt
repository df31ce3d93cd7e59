package com.zenravio.app

/**
 * Identifies an episode by its id, season and episode numbers and the
 * source provider name.
 */
private data class EpisodeRoute(
    val id: Int,
    val season: Int,
    val episode: Int,
    val provider: String = "superflix"
)
