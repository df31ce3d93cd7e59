// Stand-in for the Firebase App Check SDK: records the installed provider factory (stubs/, not the real SDK).
package com.google.firebase.appcheck

/** Makes App Check providers; the stand-in issues no App Check tokens. */
interface AppCheckProviderFactory

class FirebaseAppCheck private constructor() {
    @Volatile
    private var factory: AppCheckProviderFactory? = null

    fun installAppCheckProviderFactory(factory: AppCheckProviderFactory) {
        this.factory = factory
    }

    companion object {
        private val shared by lazy { FirebaseAppCheck() }

        @JvmStatic
        fun getInstance(): FirebaseAppCheck = shared
    }
}
