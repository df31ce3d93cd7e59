package com.zenravio.app

// Default content type for lazy items: always null.
internal object EventItemDefaultContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, whatever is passed in.
     */
    override fun invoke(item: Any?): Nothing? = null
}
