package com.zenravio.app

/**
 * Returns null for every item, so no item is given an explicit key.
 */
internal object ContinueWatchingDefaultKey : (Any?) -> Nothing? {
    override operator fun invoke(item: Any?): Nothing? = null
}
