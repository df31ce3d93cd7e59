package com.zenravio.app

// Default content type for lazy items: always null.
internal object CatalogItemDefaultContentType : (Any?) -> Nothing? {
    /**
     * Always yields null, no matter which item it receives.
     */
    override fun invoke(item: Any?): Nothing? = null
}
