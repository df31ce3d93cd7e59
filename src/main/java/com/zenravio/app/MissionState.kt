/*
 * Holds the daily bonus streak count and whether claiming is available.
 */
package com.zenravio.app

data class MissionState(
    val streak: Int = 0,
    val dailyAvailable: Boolean = true
)
