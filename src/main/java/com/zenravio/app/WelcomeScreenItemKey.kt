/*
 * Adapts a per-element key function to index lookup over items.
 */
package com.zenravio.app

private fun <T> welcomeScreenItemKey(key: (T) -> Any, items: List<T>): (Int) -> Any = { index -> key(items[index]) }
