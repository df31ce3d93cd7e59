/*
 * Turns a key function that works on items into one that works on indexes into the list.
 */
package com.zenravio.app

internal class ContinueWatchingKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {

    override operator fun invoke(index: Int): Any = key(items[index])
}
