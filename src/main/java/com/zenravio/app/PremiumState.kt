/*
 * Immutable UI snapshot of subscription state whose defaults describe a free, idle, error-free
 * user.
 */
package com.zenravio.app

data class PremiumState(
    val premium: Boolean = false,
    val status: String = "free",
    val loading: Boolean = false,
    val error: String? = null
)
