/*
 * Drives an admin panel from Firebase Auth and Firestore. Each change of signed-in user removes
 * all snapshot listeners and then watches admins/{uid}. When that document grants access, three
 * more listeners mirror channel player URLs, provider templates and open reports into one
 * StateFlow. Every write goes through adminAction, which refuses to run unless isAdmin is already
 * true. It then records loading, a success message or an error in the same state. An action
 * started before the admin check finishes is rejected with an error, not queued.
 */
package com.zenravio.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.zenravio.app.data.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import java.util.Locale

/** Status value for Pro granted manually by an admin. */
private const val MANUAL_PRO_STATUS = "manual_admin"

class AdminViewModel(app: Application) : AndroidViewModel(app) {
    private val auth = FirebaseAuth.getInstance()
    private val db = FirebaseFirestore.getInstance()
    private val _state = MutableStateFlow(AdminState())
    val state: StateFlow<AdminState> = _state
    private var adminListener: ListenerRegistration? = null
    private var channelsListener: ListenerRegistration? = null
    private var providersListener: ListenerRegistration? = null
    private var reportsListener: ListenerRegistration? = null
    /**
     * Rebinds on every sign-in or sign-out, so the state always follows the current uid.
     */
    private val authListener = FirebaseAuth.AuthStateListener { firebaseAuth -> bind(firebaseAuth.currentUser?.uid) }

    init {
        auth.addAuthStateListener(authListener)
        // Binds the user who is already signed in when the view model is created.
        bind(auth.currentUser?.uid)
    }

    private fun bind(uid: String?) {
        // All four listeners are dropped first, so listeners for a previous user cannot keep
        // writing into the state.
        adminListener?.remove(); channelsListener?.remove(); providersListener?.remove(); reportsListener?.remove()
        if (uid == null) {
            // Signed out: a fresh state clears any loaded user, reports and overrides.
            _state.value = AdminState(checking = false)
            return
        }
        _state.value = _state.value.copy(checking = true, error = null)
        adminListener = db.collection("admins").document(uid).addSnapshotListener { snapshot, error ->
            if (error != null) {
                // A failed check resets everything with isAdmin false, which blocks all admin
                // actions.
                _state.value = AdminState(checking = false, error = "Nao foi possivel verificar admin")
                return@addSnapshotListener
            }
            // An admin document without an "enabled" field counts as enabled
            val admin = snapshot?.exists() == true && snapshot.getBoolean("enabled") != false
            _state.value = _state.value.copy(checking = false, isAdmin = admin)
            // listenAdminCollections removes its own listeners before re-adding them, so repeated
            // admin snapshots do not stack duplicate listeners.
            if (admin) listenAdminCollections()
        }
    }

    private fun listenAdminCollections() {
        channelsListener?.remove(); providersListener?.remove(); reportsListener?.remove()
        // Each snapshot replaces the whole map. On a listener error the snapshot is null, orEmpty
        // gives an empty list, and the map becomes empty.
        channelsListener = db.collection("channel_players").addSnapshotListener { snapshot, _ ->
            _state.value = _state.value.copy(channelOverrides = snapshot?.documents.orEmpty().associate { it.id to (it.getString("primaryUrl") ?: "") })
        }
        providersListener = db.collection("player_providers").addSnapshotListener { snapshot, _ ->
            _state.value = _state.value.copy(providerTemplates = snapshot?.documents.orEmpty().associate { it.id to (it.getString("template") ?: "") })
        }
        // Only open reports are kept, sorted newest first. A report missing createdAt gets 0 and
        // sorts last, so times 100, missing and 200 come out as 200, 100, 0.
        reportsListener = db.collection("player_reports").whereEqualTo("status", "open").addSnapshotListener { snapshot, _ ->
            val reports = snapshot?.documents.orEmpty().map {
                PlayerReport(
                    id = it.id,
                    uid = it.getString("uid") ?: "",
                    title = it.getString("title") ?: "",
                    url = it.getString("url") ?: "",
                    status = it.getString("status") ?: "open",
                    createdAt = it.getTimestamp("createdAt")?.seconds ?: 0L
                )
            }.sortedByDescending { it.createdAt }
            _state.value = _state.value.copy(reports = reports)
        }
    }

    /**
     * The document is keyed by channel id and overwritten whole. A blank URL is stored with
     * enabled false.
     */
    fun saveChannelPlayer(channel: Channel, url: String) = adminAction("Player do canal salvo") {
        db.collection("channel_players").document(channel.id).set(mapOf(
            "channelId" to channel.id,
            "name" to channel.name,
            "primaryUrl" to url.trim(),
            "enabled" to url.trim().isNotBlank(),
            "updatedAt" to FieldValue.serverTimestamp(),
            "updatedBy" to (auth.currentUser?.uid ?: "")
        )).await()
    }

    fun saveProvider(playerId: String, template: String) = adminAction("$playerId salvo") {
        // Lowercasing with Locale.ROOT makes "ABC" and "abc" write the same document on any device
        // locale.
        db.collection("player_providers").document(playerId.lowercase(Locale.ROOT)).set(mapOf(
            "template" to template.trim(),
            "enabled" to template.trim().isNotBlank(),
            "updatedAt" to FieldValue.serverTimestamp(),
            "updatedBy" to (auth.currentUser?.uid ?: "")
        )).await()
    }

    fun closeReport(reportId: String) = adminAction("Reporte marcado como resolvido") {
        // A Firestore update fails on a missing document, and adminAction then reports that
        // failure as the error.
        db.collection("player_reports").document(reportId).update(mapOf("status" to "closed", "closedAt" to FieldValue.serverTimestamp(), "closedBy" to (auth.currentUser?.uid ?: ""))).await()
    }

    fun searchUser(uid: String) = adminAction("Usuario carregado") {
        val clean = uid.trim()
        // A failed require throws, and adminAction turns the given message into the state's error.
        require(clean.isNotBlank()) { "Informe o UID" }
        val userSnap = db.collection("users").document(clean).get().await()
        require(userSnap.exists()) { "Usuario nao encontrado" }
        val currentSnap = db.collection("users").document(clean).collection("subscription").document("current").get().await()
        val expires = currentSnap.getTimestamp("expiresAt")
        // Active only when premium is true and expiresAt is absent or still in the future. premium
        // true with an expiry one hour ago counts as not active.
        val active = currentSnap.getBoolean("premium") == true && (expires == null || expires.toDate().time > System.currentTimeMillis())
        _state.value = _state.value.copy(user = AdminUser(
            uid = clean,
            name = userSnap.getString("name") ?: "",
            email = userSnap.getString("email") ?: "",
            coins = userSnap.getLong("coins")?.toInt() ?: 0,
            premium = active,
            status = currentSnap.getString("status") ?: "free",
            expiresAt = expires
        ))
    }

    fun grantCoins(uid: String, amount: Int) = adminAction("$amount moedas adicionadas") {
        val ref = db.collection("users").document(uid.trim())
        db.runTransaction { transaction ->
            val coins = transaction.get(ref).getLong("coins") ?: 0L
            transaction.update(ref, "coins", coins + amount)
        }.await()
        // searchUser launches its own adminAction, so the displayed user is refreshed separately
        // after this action.
        searchUser(uid)
    }

    fun grantPro(uid: String, days: Int = 30) = adminAction("Pro liberado por $days dias") {
        // The 24L literal makes the arithmetic Long. For 30 days it adds 30 × 86400 = 2,592,000
        // seconds to now.
        val expires = Timestamp(Timestamp.now().seconds + days * 24L * 60L * 60L, 0)
        db.collection("users").document(uid.trim()).collection("subscription").document("current").set(mapOf(
            "premium" to true,
            "status" to MANUAL_PRO_STATUS,
            "source" to "admin",
            "expiresAt" to expires,
            "updatedAt" to FieldValue.serverTimestamp(),
            "updatedBy" to (auth.currentUser?.uid ?: "")
        )).await()
        searchUser(uid)
    }

    fun removePro(uid: String) = adminAction("Pro removido") {
        // set replaces the whole subscription document, so any earlier expiresAt is dropped.
        db.collection("users").document(uid.trim()).collection("subscription").document("current").set(mapOf(
            "premium" to false,
            "status" to "removed_by_admin",
            "source" to "admin",
            "updatedAt" to FieldValue.serverTimestamp(),
            "updatedBy" to (auth.currentUser?.uid ?: "")
        )).await()
        searchUser(uid)
    }

    /**
     * The admin flag is checked when the coroutine starts, not when the action is requested.
     */
    private fun adminAction(success: String, block: suspend () -> Unit) = viewModelScope.launch {
        if (!_state.value.isAdmin) {
            _state.value = _state.value.copy(error = "Acesso admin nao autorizado")
            return@launch
        }
        _state.value = _state.value.copy(loading = true, error = null, message = null)
        runCatching { block() }
            .onSuccess { _state.value = _state.value.copy(loading = false, message = success) }
            .onFailure { _state.value = _state.value.copy(loading = false, error = it.localizedMessage ?: "Falha admin") }
    }

    override fun onCleared() {
        // Removes every listener and the auth listener, so no callback writes into the state after
        // the view model is cleared.
        adminListener?.remove(); channelsListener?.remove(); providersListener?.remove(); reportsListener?.remove()
        auth.removeAuthStateListener(authListener)
        super.onCleared()
    }
}
