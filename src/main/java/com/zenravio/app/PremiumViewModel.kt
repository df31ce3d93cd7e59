/*
 * Publishes the signed-in user's premium status as a StateFlow and starts a hosted subscription
 * checkout. When it is built, if a user is signed in, a Firestore snapshot listener on that user's
 * current subscription document replaces the whole state on every change. Separately,
 * createCheckout sets loading and error around an authenticated POST to the subscriptions service
 * and passes the returned checkout URL to the caller's callback. The listener registration is kept
 * until onCleared removes it.
 */
package com.zenravio.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

class PremiumViewModel(app: Application) : AndroidViewModel(app) {
    private val auth = FirebaseAuth.getInstance()
    private val db = FirebaseFirestore.getInstance()
    /**
     * The one writable state; both the snapshot listener and createCheckout write to it, while
     * callers only get the read-only view.
     */
    private val _state = MutableStateFlow(PremiumState())
    val state: StateFlow<PremiumState> = _state
    private var listener: ListenerRegistration? = null

    init {
        // If no user is signed in at construction, no listener is attached and the state stays at
        // its free defaults.
        auth.currentUser?.uid?.let { uid ->
            // Premium is active only while the subscription document says so and has not expired
            listener = db.collection("users").document(uid).collection("subscription").document("current").addSnapshotListener { doc, _ ->
                if (doc != null && doc.exists()) {
                    // A missing expiresAt counts as no expiry. Example: premium true with
                    // expiresAt an hour ago gives premium false and status "expired"; with
                    // expiresAt tomorrow and no status field, the status becomes "authorized".
                    val exp = doc.getTimestamp("expiresAt")?.toDate()?.time
                    val premium = doc.getBoolean("premium") == true && (exp == null || exp > System.currentTimeMillis())
                    // This builds a fresh state, so loading and error go back to their defaults
                    // even while a checkout is running.
                    _state.value = PremiumState(premium, if (premium) (doc.getString("status") ?: "authorized") else "expired")
                } else {
                    // A missing document, or a null snapshot when the listener reports an error,
                    // falls back to the free state.
                    _state.value = PremiumState()
                }
            }
        }
    }

    /**
     * Returns the launched Job so callers can wait for it or cancel it; the URL callback runs in
     * viewModelScope, on the main thread.
     */
    fun createCheckout(open: (String) -> Unit): Job = viewModelScope.launch {
        _state.value = _state.value.copy(loading = true, error = null)
        runCatching {
            val user = auth.currentUser ?: error("Faca login novamente")
            // Passing true forces a token refresh, so the server receives a current token.
            val token = user.getIdToken(true).await()?.token ?: error("Faca login novamente")
            withContext(Dispatchers.IO) {
                val conn = (URL(System.getProperty("subscriptions.baseUrl", "https://subscriptions-api.example/") + "subscriptions/create").openConnection() as HttpURLConnection)
                conn.requestMethod = "POST"
                conn.setRequestProperty("Authorization", "Bearer $token")
                conn.setRequestProperty("Content-Type", "application/json")
                conn.doOutput = true
                conn.outputStream.use { it.write("{}".toByteArray()) }
                // Non-2xx responses put their body on the error stream, so the stream is picked by
                // status code.
                val text = (if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream).bufferedReader().use { it.readText() }
                // The server's error field becomes the thrown message. A body that is not JSON
                // makes JSONObject throw instead, and runCatching turns either case into the error
                // state.
                if (conn.responseCode !in 200..299) error(JSONObject(text).optString("error", "Falha ao criar assinatura"))
                JSONObject(text).getString("checkoutUrl")
            }
        }.onSuccess {
            _state.value = _state.value.copy(loading = false)
            open(it)
        }.onFailure {
            // Uses a fixed message when the exception carries none.
            _state.value = _state.value.copy(loading = false, error = it.localizedMessage ?: "Nao foi possivel abrir o checkout")
        }
    }

    override fun onCleared() {
        // Detaches the Firestore listener so it stops writing state after the view model is gone.
        listener?.remove()
        super.onCleared()
    }
}
