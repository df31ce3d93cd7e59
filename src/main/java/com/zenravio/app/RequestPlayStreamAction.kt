package com.zenravio.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class RequestPlayStreamAction(
  private val premium: State<PremiumState>,
  private val unlocks: State<Set<String>>,
  private val player: MutableState<Pair<String, String>?>,
  private val pendingPlay: MutableState<Pair<String, String>?>,
) : (String, String) -> Unit {
  /**
   * Title and url pass straight through; premium and unlocks are read via State.
   */
  override fun invoke(title: String, url: String) {
    requestPlay(premium, unlocks, player, pendingPlay, title, url)
  }
}
