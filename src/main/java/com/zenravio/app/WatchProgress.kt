/*
 * Records a title's last watched season and episode; every field has a zero or empty default.
 */
package com.zenravio.app

data class WatchProgress(
    val tmdbId: Int = 0,
    val type: String = "",
    val title: String = "",
    val posterUrl: String = "",
    val backdropUrl: String = "",
    val season: Int = 0,
    val episode: Int = 0,
    val episodeName: String = "",
    val updatedAtSeconds: Long = 0
)
