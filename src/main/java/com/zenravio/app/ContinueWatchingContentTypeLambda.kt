/*
 * Turns a content-type function that works on items into one that works on indexes into a fixed
 * list.
 */
package com.zenravio.app

internal class ContinueWatchingContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {

    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
