// Stand-in for Google Sign-In (play-services-auth): builds the sign-in intent and reads the account from the result intent (stubs/, not the real SDK).
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    /** The context is not needed by the stand-in. */
    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient(options)

    /**
     * The sign-in UI is not rebuilt: the account is read from the result intent's extras "idToken",
     * "email" and "displayName". No intent or no e-mail means the user cancelled (status 12501).
     */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val email = data?.getStringExtra("email")
        if (data == null || email.isNullOrBlank()) return Tasks.forException(ApiException(Status(12501)))
        return Tasks.forResult(GoogleSignInAccount(data.getStringExtra("idToken"), email, data.getStringExtra("displayName")))
    }
}

class GoogleSignInClient internal constructor(private val options: GoogleSignInOptions) {
    /** Action "com.google.android.gms.auth.GOOGLE_SIGN_IN", extras "serverClientId" and "requestEmail". */
    val signInIntent: Intent
        get() = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
            .putExtra("serverClientId", options.serverClientId)
            .putExtra("requestEmail", options.requestEmail)
}

class GoogleSignInOptions private constructor(internal val serverClientId: String?, internal val requestEmail: Boolean) {
    class Builder(options: GoogleSignInOptions) {
        private var serverClientId = options.serverClientId
        private var requestEmail = options.requestEmail

        fun requestIdToken(serverClientId: String): Builder = apply { this.serverClientId = serverClientId }

        fun requestEmail(): Builder = apply { requestEmail = true }

        fun build(): GoogleSignInOptions = GoogleSignInOptions(serverClientId, requestEmail)
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(null, false)
    }
}

class GoogleSignInAccount internal constructor(val idToken: String?, val email: String?, val displayName: String?)
