/*
 * Holds a coin request's result: success flag, coin balance, amount earned, expiry and message.
 */
package com.zenravio.app.data

data class CoinResponse(
    val success: Boolean,
    val coins: Int = 0,
    val earned: Int = 0,
    val expires_in: Int = 0,
    val message: String = ""
)
