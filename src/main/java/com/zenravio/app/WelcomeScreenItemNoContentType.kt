package com.zenravio.app

/**
 * Gives null for every item, so items get no content type of their own.
 */
private val welcomeScreenItemNoContentType: (Any?) -> Nothing? = { null }
