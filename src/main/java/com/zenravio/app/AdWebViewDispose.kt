/*
 * Releases a WebView when its Compose effect disposes: loading stops and the page blanks before
 * destroy, which must come last.
 */
package com.zenravio.app

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult

internal class AdWebViewDispose(private val adWebView: WebView) : DisposableEffectResult {
  @Suppress("DEPRECATION")
  override fun dispose() {
    adWebView.stopLoading()
    adWebView.loadUrl("about:blank")
    adWebView.clearHistory()
    adWebView.removeAllViews()
    adWebView.destroy()
  }
}
