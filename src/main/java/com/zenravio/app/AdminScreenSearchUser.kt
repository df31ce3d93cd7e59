/*
 * Adapts searchUser to a plain (String) -> Unit callback that forwards the typed uid unchanged to
 * the view model.
 */
package com.zenravio.app

import kotlin.jvm.internal.FunctionAdapter

internal class AdminScreenSearchUser(private val receiver: AdminViewModel) : (String) -> Unit, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = receiver::searchUser

    override fun invoke(p0: String) {
        receiver.searchUser(p0)
    }
}
