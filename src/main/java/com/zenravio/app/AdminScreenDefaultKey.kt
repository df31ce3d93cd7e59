package com.zenravio.app

/**
 * Ignores its argument and always returns null for every item.
 */
internal object AdminScreenDefaultKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
