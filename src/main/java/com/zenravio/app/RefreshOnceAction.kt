/*
 * Callback that calls MainViewModel.refresh each time it is invoked.
 */
package com.zenravio.app

internal class RefreshOnceAction(private val viewModel: MainViewModel) : () -> Unit {
  override fun invoke() {
    viewModel.refresh()
  }
}
