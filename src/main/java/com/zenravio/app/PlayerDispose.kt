/*
 * Undoes full-screen player settings when its Compose effect disposes; the activity's player flag
 * is cleared only when the activity is a MainActivity.
 */
package com.zenravio.app

import android.app.Activity
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/** Restores orientation, screen timeout and system bars when the player closes. */
internal class PlayerDispose(
  private val activity: Activity,
  private val previousOrientation: Int,
) : DisposableEffectResult {
  override fun dispose() {
    (activity as? MainActivity)?.setPlayerActive(false)
    // Restores the orientation value that the caller captured.
    activity.requestedOrientation = previousOrientation
    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    // Passing true lays content out inside the system bars again before they are shown.
    WindowCompat.setDecorFitsSystemWindows(activity.window, true)
    WindowInsetsControllerCompat(activity.window, activity.window.decorView)
      .show(WindowInsetsCompat.Type.systemBars())
  }
}
