package com.zenravio.app

/**
 * Returns null for every item, so no item is given a content type.
 */
internal object ContinueWatchingDefaultContentType : (Any?) -> Nothing? {
    override operator fun invoke(item: Any?): Nothing? = null
}
