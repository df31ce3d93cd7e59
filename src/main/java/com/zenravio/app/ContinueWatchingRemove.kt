/*
 * Binds one watch-progress entry to a handler that asks the view model to remove it.
 */
package com.zenravio.app

internal class ContinueWatchingRemove(
    private val progressVm: WatchProgressViewModel,
    private val progress: WatchProgress,
) : () -> Unit {
    override fun invoke() {
        progressVm.remove(progress)
    }
}
