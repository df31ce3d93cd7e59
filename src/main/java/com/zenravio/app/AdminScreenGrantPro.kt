/*
 * Adapts grantPro to a (String, Int) -> Unit callback that passes the uid and the day count
 * straight to the view model.
 */
package com.zenravio.app

import kotlin.jvm.internal.FunctionAdapter

internal class AdminScreenGrantPro(private val receiver: AdminViewModel) : (String, Int) -> Unit, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = receiver::grantPro

    override fun invoke(p0: String, p1: Int) {
        receiver.grantPro(p0, p1)
    }
}
