/*
 * Settings that can be tuned remotely; every default here matches the default that
 * AppConfigViewModel registers for the same key.
 */
package com.zenravio.app

data class AppConfig(
    val minimumVersion: Int = 1,
    val unlockCost: Int = 2,
    val unlockHours: Int = 6,
    val missionsEnabled: Boolean = true,
    val bannerEnabled: Boolean = true,
    val downloadUrl: String = "https://download.example",
    val proPrice: String = "5,99",
    val globalMessage: String = "",
    val reportPlayerEnabled: Boolean = true
)
