/*
 * Adapts the view model's closeReport to a plain (String) -> Unit callback that passes the report
 * id through unchanged.
 */
package com.zenravio.app

import kotlin.jvm.internal.FunctionAdapter

internal class AdminScreenCloseReport(private val receiver: AdminViewModel) : (String) -> Unit, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = receiver::closeReport

    override fun invoke(p0: String) {
        receiver.closeReport(p0)
    }
}
