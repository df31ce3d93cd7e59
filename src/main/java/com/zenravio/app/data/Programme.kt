package com.zenravio.app.data

// ── EPG ──
data class Programme(
    val title: String = "",
    val start: String = "",
    val end: String = ""
)
