package com.zenravio.app.data

// ── Season detail (TV episodes) ──
data class SeasonDetails(
    val episodes: List<EpisodeInfo> = emptyList()
)
