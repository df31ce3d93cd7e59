/*
 * Groups a name, an email and a password into one value.
 */
package com.zenravio.app.data

data class RegisterBody(val name: String, val email: String, val password: String)
