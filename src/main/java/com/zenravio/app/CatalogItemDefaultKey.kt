package com.zenravio.app

// Default content type for lazy items: always null.
internal object CatalogItemDefaultKey : (Any?) -> Nothing? {
    /**
     * Always yields null, no matter which item it receives.
     */
    override fun invoke(item: Any?): Nothing? = null
}
