/*
 * Adapts a per-element content-type function to index lookup over items.
 */
package com.zenravio.app

private fun <T> welcomeScreenItemContentType(contentType: (T) -> Any?, items: List<T>): (Int) -> Any? = { index ->
    contentType(items[index])
}
