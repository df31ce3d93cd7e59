/*
 * Maps a list index to its item's content type through the given function.
 */
package com.zenravio.app

internal class AdminScreenItemContentType<T>(
    val contentType: (T) -> Any?,
    val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
