package com.zenravio.app

/**
 * Nothing in this class stops repeat calls; each invoke calls refresh again.
 */
private class RefreshOnceAction(private val viewModel: MainViewModel) : () -> Unit {
  override fun invoke() {
    viewModel.refresh()
  }
}
