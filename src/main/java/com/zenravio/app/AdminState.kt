/*
 * Immutable snapshot of the admin screen. It starts with checking true and nothing loaded, and the
 * view model replaces it with a new instance on every change.
 */
package com.zenravio.app

data class AdminState(
    val checking: Boolean = true,
    val isAdmin: Boolean = false,
    val loading: Boolean = false,
    val message: String? = null,
    val error: String? = null,
    val channelOverrides: Map<String, String> = emptyMap(),
    val providerTemplates: Map<String, String> = emptyMap(),
    val reports: List<PlayerReport> = emptyList(),
    val user: AdminUser? = null
)
