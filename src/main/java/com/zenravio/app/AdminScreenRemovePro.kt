/*
 * Adapts removePro to a plain (String) -> Unit callback that forwards the uid unchanged to the
 * view model.
 */
package com.zenravio.app

import kotlin.jvm.internal.FunctionAdapter

internal class AdminScreenRemovePro(private val receiver: AdminViewModel) : (String) -> Unit, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = receiver::removePro

    override fun invoke(p0: String) {
        receiver.removePro(p0)
    }
}
