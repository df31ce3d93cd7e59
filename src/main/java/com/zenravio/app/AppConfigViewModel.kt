/*
 * Publishes app settings from Firebase Remote Config as a StateFlow of AppConfig. On construction
 * it registers in-app defaults, sets a one-hour minimum fetch interval, then fetches and
 * activates. When that task finishes, the whole AppConfig is rebuilt from the active values, with
 * numeric values clamped into range and blank strings replaced. Until then, collectors see
 * AppConfig's own defaults.
 */
package com.zenravio.app

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class AppConfigViewModel(app: Application) : AndroidViewModel(app) {
    private val remote = FirebaseRemoteConfig.getInstance()
    /**
     * Seeded with AppConfig() so collectors always have a value before the first fetch completes.
     */
    private val _config = MutableStateFlow(AppConfig())
    val config: StateFlow<AppConfig> = _config

    init {
        remote.setDefaultsAsync(
            mapOf(
                "minimum_version" to 1L,
                "unlock_cost" to 2L,
                "unlock_hours" to 6L,
                "missions_enabled" to true,
                "banner_enabled" to true,
                "download_url" to "https://download.example",
                "pro_price" to "5,99",
                "global_message" to "",
                "report_player_enabled" to true
            )
        )
        // Fetches made within 3600 seconds of the last one reuse cached values instead of reaching
        // the server.
        remote.setConfigSettingsAsync(
            FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build()
        )
        remote.fetchAndActivate().addOnCompleteListener {
            // A complete listener runs on failure too, so a failed fetch still emits values from
            // the last activated config or the defaults; unlock_cost 5 becomes 3 and unlock_hours
            // 0 becomes 1.
            _config.value = AppConfig(
                minimumVersion = remote.getLong("minimum_version").toInt().coerceIn(1, Int.MAX_VALUE),
                unlockCost = remote.getLong("unlock_cost").toInt().coerceIn(1, 3),
                unlockHours = remote.getLong("unlock_hours").toInt().coerceIn(1, 24),
                missionsEnabled = remote.getBoolean("missions_enabled"),
                bannerEnabled = remote.getBoolean("banner_enabled"),
                downloadUrl = remote.getString("download_url").ifBlank { "https://download.example" },
                proPrice = remote.getString("pro_price").ifBlank { "5,99" },
                globalMessage = remote.getString("global_message"),
                reportPlayerEnabled = remote.getBoolean("report_player_enabled")
            )
        }
    }
}
