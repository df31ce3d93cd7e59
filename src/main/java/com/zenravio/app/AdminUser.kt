package com.zenravio.app

import com.google.firebase.Timestamp

/** A searched user. */
data class AdminUser(
    val uid: String,
    val name: String = "",
    val email: String = "",
    val coins: Int = 0,
    val premium: Boolean = false,
    val status: String = "free",
    val expiresAt: Timestamp? = null
)
