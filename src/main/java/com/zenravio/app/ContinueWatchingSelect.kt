/*
 * Binds one watch-progress entry and the shared selection state into a handler with no arguments,
 * which passes both to continueWatchingSectionSelect.
 */
package com.zenravio.app

import androidx.compose.runtime.MutableState

internal class ContinueWatchingSelect(
    private val progress: WatchProgress,
    private val selected: MutableState<WatchProgress?>,
) : () -> Unit {
    override fun invoke() {
        continueWatchingSectionSelect(selected, progress)
    }
}
