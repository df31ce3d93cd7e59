/*
 * Supplies one constant progress fraction, the same on every call.
 */
package com.zenravio.app

internal object ContinueWatchingProgressFraction : () -> Float {
    override fun invoke() = 0.42f
}
