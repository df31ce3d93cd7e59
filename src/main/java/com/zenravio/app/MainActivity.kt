package com.zenravio.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.pm.PackageInfoCompat

/** The ad page the banner and the reward ads load. */
internal val adUrl: String get() = System.getProperty("ads.url", "https://ads.example/ad.html")

class MainActivity : ComponentActivity() {
    /** True while the full-screen player is open; the banner is hidden meanwhile. */
    var playerOpen by mutableStateOf(false)
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCheckProvider.install()
        val versionCode = PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0))
        setContent { MaterialTheme(colorScheme = darkColorScheme()) { AppRoot(this, versionCode) } }
    }

    fun setPlayerActive(active: Boolean) {
        playerOpen = active
    }
}

/** Sends a play to the player when the user is premium or holds a valid unlock, else to the unlock dialog. */
internal fun requestPlay(
    premium: State<PremiumState>,
    unlocks: State<Set<String>>,
    player: MutableState<Pair<String, String>?>,
    pendingPlay: MutableState<Pair<String, String>?>,
    title: String,
    url: String
) {
    if (premium.value.premium || unlockId(url) in unlocks.value) player.value = title to url
    else pendingPlay.value = title to url
}

/** Document id of the unlock of a URL (a URL holds slashes, so it can't be an id itself). */
internal fun unlockId(url: String) = "u${url.hashCode().toUInt()}"

