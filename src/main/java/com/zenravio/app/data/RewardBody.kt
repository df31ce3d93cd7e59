/*
 * Wraps a single reference_id, keeping its snake_case property name as written.
 */
package com.zenravio.app.data

data class RewardBody(val reference_id: String)
