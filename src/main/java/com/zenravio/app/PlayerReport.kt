/*
 * Immutable report record; every field has a default, and status starts as "open".
 */
package com.zenravio.app

data class PlayerReport(
    val id: String = "",
    val uid: String = "",
    val title: String = "",
    val url: String = "",
    val status: String = "open",
    val createdAt: Long = 0L,
)
