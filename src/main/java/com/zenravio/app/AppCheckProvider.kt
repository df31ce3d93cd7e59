/*
 * Wraps Firebase App Check setup in one install call that registers the Play Integrity provider
 * factory singleton.
 */
package com.zenravio.app

import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory

object AppCheckProvider {
    /** Installs the Play Integrity App Check provider. */
    fun install() {
        FirebaseAppCheck.getInstance().installAppCheckProviderFactory(
            PlayIntegrityAppCheckProviderFactory.getInstance()
        )
    }
}
