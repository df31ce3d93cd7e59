package com.zenravio.app

// Default content type for lazy items: always null.
internal object ChannelItemDefaultContentType : (Any?) -> Nothing? {
    /**
     * Ignores its argument and returns null for every item.
     */
    override fun invoke(item: Any?): Nothing? = null
}
