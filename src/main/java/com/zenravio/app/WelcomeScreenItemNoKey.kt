package com.zenravio.app

/**
 * Gives null for every item, so items get no key of their own.
 */
private val welcomeScreenItemNoKey: (Any?) -> Nothing? = { null }
