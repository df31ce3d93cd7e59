/*
 * A signed-in user's id, display name, e-mail and coin balance.
 */
package com.zenravio.app.data

data class AppUser(val id: String, val name: String, val email: String, val coins: Int)
