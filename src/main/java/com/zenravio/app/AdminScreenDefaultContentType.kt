/*
 * A content-type function that returns null for every item.
 */
package com.zenravio.app

internal object AdminScreenDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
