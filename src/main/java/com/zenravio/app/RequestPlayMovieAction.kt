/*
 * A (title, url) callback that passes its four state holders and both arguments, in that order, to
 * requestPlay, which handles the request.
 */
package com.zenravio.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class RequestPlayMovieAction(
  private val premium: State<PremiumState>,
  private val unlocks: State<Set<String>>,
  private val player: MutableState<Pair<String, String>?>,
  private val pendingPlay: MutableState<Pair<String, String>?>,
) : (String, String) -> Unit {
  override fun invoke(title: String, url: String) {
    requestPlay(premium, unlocks, player, pendingPlay, title, url)
  }
}
