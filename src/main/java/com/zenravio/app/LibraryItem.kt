/*
 * Describes one saved or watched entry, with blank defaults and the "Minha Lista" list name.
 */
package com.zenravio.app

data class LibraryItem(
    val id: String = "",
    val contentId: String = "",
    val type: String = "",
    val title: String = "",
    val imageUrl: String = "",
    val url: String = "",
    val listName: String = "Minha Lista",
    val updatedAt: Long = 0
)
