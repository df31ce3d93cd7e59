package com.zenravio.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class RequestPlayDetailAction(
  private val premium: State<PremiumState>,
  private val unlocks: State<Set<String>>,
  private val player: MutableState<Pair<String, String>?>,
  private val pendingPlay: MutableState<Pair<String, String>?>,
) : (String, String) -> Unit {
  /**
   * Hands title and url on unchanged, together with both player states for requestPlay.
   */
  override fun invoke(title: String, url: String) {
    requestPlay(premium, unlocks, player, pendingPlay, title, url)
  }
}
