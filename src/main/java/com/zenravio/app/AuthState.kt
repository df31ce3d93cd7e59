/*
 * Sign-in UI state, which starts as checking with no user, loading or error.
 */
package com.zenravio.app

import com.zenravio.app.data.AppUser

data class AuthState(
    val checking: Boolean = true,
    val loading: Boolean = false,
    val user: AppUser? = null,
    val error: String? = null
)
