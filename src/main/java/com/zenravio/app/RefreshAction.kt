/*
 * Wraps MainViewModel.refresh as a no-argument callback for Compose code.
 */
package com.zenravio.app

internal class RefreshAction(private val viewModel: MainViewModel) : () -> Unit {
  override fun invoke() {
    viewModel.refresh()
  }
}
