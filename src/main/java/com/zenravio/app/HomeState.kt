/*
 * Holds the home screen's loading flag, channel, category and event lists, and an optional error
 * message.
 */
package com.zenravio.app

import com.zenravio.app.data.Category
import com.zenravio.app.data.Channel
import com.zenravio.app.data.Event

data class HomeState(
    val loading: Boolean = true,
    val channels: List<Channel> = emptyList(),
    val categories: List<Category> = emptyList(),
    val events: List<Event> = emptyList(),
    val error: String? = null
)
