package com.zenravio.app.data

/** A channel category of the channels API. */
data class Category(val id: String = "", val name: String = "")
