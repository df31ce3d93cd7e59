/*
 * Carries a success flag, an optional AppUser (null by default) and a message (empty by default).
 */
package com.zenravio.app.data

data class UserResponse(
    val success: Boolean,
    val user: AppUser? = null,
    val message: String = ""
)
