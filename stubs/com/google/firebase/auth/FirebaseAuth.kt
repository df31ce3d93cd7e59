// Stand-in for the Firebase Authentication SDK: in-memory e-mail/password and Google accounts (stubs/, not the real SDK).
package com.google.firebase.auth

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Accounts live in this process only. Results are already-completed Tasks; auth state listeners
 * are told on the main thread (posted) when added and after every sign-in and sign-out.
 */
class FirebaseAuth private constructor() {
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private class Account(val uid: String, val email: String?, val password: String?, var displayName: String?, var googleSub: String?)

    private val accounts = ArrayList<Account>()
    private val listeners = CopyOnWriteArrayList<AuthStateListener>()
    private val main by lazy { Handler(Looper.getMainLooper()) }

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners += listener
        tell(listener)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners -= listener
    }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = result {
        val normalized = checkEmail(email)
        if (password.length < 6) throw FirebaseAuthInvalidCredentialsException(
            "ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]")
        val account = synchronized(accounts) {
            if (find(normalized) != null) throw FirebaseAuthUserCollisionException(
                "ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
            Account(randomString(28), normalized, password, null, null).also { accounts += it }
        }
        signIn(account)
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = result {
        require(password.isNotEmpty()) { "Given String is empty or null" }
        val account = synchronized(accounts) { find(checkEmail(email)) } ?: throw unknownUser()
        if (account.password != password) throw FirebaseAuthInvalidCredentialsException(
            "ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.")
        signIn(account)
    }

    /**
     * Google credentials: the id token's payload (sub, email, name) picks the account. The first
     * sign-in of a sub creates it (uid derived from sub), or links it to the account of that e-mail.
     */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = result {
        // Only the payload is decoded: unlike the real SDK, which has the server verify the Google
        // id token, no signature, issuer or expiry is checked.
        val claims = decodeJwt(credential.idToken) ?: throw FirebaseAuthInvalidCredentialsException(
            "ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed or has expired.")
        val sub = claims.getString("sub")
        val email = claims.optString("email").trim().lowercase().ifEmpty { null }
        val name = claims.optString("name").ifEmpty { null }
        val account = synchronized(accounts) {
            (accounts.find { it.googleSub == sub }
                ?: email?.let { find(it) }?.takeIf { it.googleSub == null }?.also { it.googleSub = sub }
                ?: Account(uidFromSub(sub), email, null, name, sub).also { accounts += it })
                .also { if (it.displayName == null) it.displayName = name }
        }
        signIn(account)
    }

    /**
     * Unlike the real SDK, no e-mail is sent; the Task only reports whether an account with this
     * address exists.
     */
    fun sendPasswordResetEmail(email: String): Task<Void> = try {
        synchronized(accounts) { find(checkEmail(email)) } ?: throw unknownUser()
        Tasks.forResult(null)
    } catch (e: FirebaseAuthException) {
        Tasks.forException(e)
    }

    fun signOut() {
        currentUser = null
        listeners.forEach(::tell)
    }

    private fun signIn(account: Account): AuthResult {
        val user = FirebaseUser(account.uid, account.email, account.displayName)
        currentUser = user
        listeners.forEach(::tell)
        return AuthResult(user)
    }

    private fun tell(listener: AuthStateListener) {
        main.post { if (listener in listeners) listener.onAuthStateChanged(this) }
    }

    private fun find(email: String) = accounts.find { it.email == email }

    private inline fun result(block: () -> AuthResult): Task<AuthResult> = try {
        Tasks.forResult(block())
    } catch (e: FirebaseAuthException) {
        Tasks.forException(e)
    }

    companion object {
        private val shared by lazy { FirebaseAuth() }
        private val random = SecureRandom()
        private const val ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

        @JvmStatic
        fun getInstance(): FirebaseAuth = shared

        internal fun randomString(length: Int) = (1..length).map { ALNUM[random.nextInt(ALNUM.length)] }.joinToString("")

        private fun uidFromSub(sub: String) = MessageDigest.getInstance("SHA-256")
            .digest("google.com:$sub".toByteArray()).take(28).map { ALNUM[(it.toInt() and 0xff) % ALNUM.length] }
            .joinToString("")

        /** Empty input is a caller error (thrown); a malformed address fails the Task. */
        private fun checkEmail(email: String): String {
            val normalized = email.trim().lowercase()
            require(normalized.isNotEmpty()) { "Given String is empty or null" }
            if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(normalized)) throw FirebaseAuthInvalidCredentialsException(
                "ERROR_INVALID_EMAIL", "The email address is badly formatted.")
            return normalized
        }

        private fun unknownUser() = FirebaseAuthInvalidUserException(
            "ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted.")

        /** The payload of a header.payload.signature token, if it is one with a non-empty "sub". */
        private fun decodeJwt(token: String?): JSONObject? = runCatching {
            val parts = token!!.split('.')
            require(parts.size == 3)
            val json = String(Base64.getUrlDecoder().decode(parts[1].trimEnd('=')), Charsets.UTF_8)
            JSONObject(json).takeIf { it.optString("sub").isNotEmpty() }
        }.getOrNull()
    }
}

class FirebaseUser internal constructor(val uid: String, val email: String?, val displayName: String?) {
    private var token: String? = null

    /** A random token, kept until [forceRefresh] asks for a fresh one. */
    @Synchronized
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> {
        // The real SDK returns a signed JWT; this token is a plain random 64-character string.
        val current = token.takeUnless { forceRefresh } ?: FirebaseAuth.randomString(64).also { token = it }
        return Tasks.forResult(GetTokenResult(current))
    }
}

class AuthResult internal constructor(val user: FirebaseUser?)

class GetTokenResult internal constructor(val token: String?)

class AuthCredential internal constructor(val provider: String, internal val idToken: String?, internal val accessToken: String?)

class GoogleAuthProvider private constructor() {
    companion object {
        @JvmStatic
        fun getCredential(idToken: String?, accessToken: String?): AuthCredential =
            AuthCredential("google.com", idToken, accessToken)
    }
}

open class FirebaseAuthException(val errorCode: String, message: String) : RuntimeException(message)

class FirebaseAuthUserCollisionException(errorCode: String, message: String) : FirebaseAuthException(errorCode, message)

class FirebaseAuthInvalidCredentialsException(errorCode: String, message: String) : FirebaseAuthException(errorCode, message)

class FirebaseAuthInvalidUserException(errorCode: String, message: String) : FirebaseAuthException(errorCode, message)
