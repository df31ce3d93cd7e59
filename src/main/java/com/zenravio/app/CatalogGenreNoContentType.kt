package com.zenravio.app

// Default content type of a list item: none.
object CatalogGenreNoContentType : (Any?) -> Nothing? {
    /**
     * The item is ignored, so every item maps to null.
     */
    override fun invoke(item: Any?) = null
}
