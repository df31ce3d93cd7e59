/*
 * Keeps the signed-in user, their profile, their coin missions and their unlocked content in sync
 * with Firebase Auth and Firestore. The auth-state listener drives everything: on each sign-in
 * change it drops the old Firestore listeners, then watches the users/{uid} document and its
 * unlocks subcollection and pushes the results into three StateFlows that the UI observes. Login,
 * Google login and registration only start authentication and report failures; the user reaches
 * the state through that listener. Rewards, unlocks and the daily claim run as Firestore
 * transactions that read the profile, write the new balance and usually add a ledger entry under
 * transactions, and any failed check becomes the error in state.
 */
package com.zenravio.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.messaging.FirebaseMessaging
import com.zenravio.app.data.AppUser
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class AuthViewModel(app: Application) : AndroidViewModel(app) {
    private val auth = FirebaseAuth.getInstance()
    private val db = FirebaseFirestore.getInstance()
    /**
     * Error paths replace this with a new AuthState, which drops the user, while other paths copy
     * it and change only loading or error.
     */
    private val _state = MutableStateFlow(AuthState())
    val state: StateFlow<AuthState> = _state

    private val _missions = MutableStateFlow(MissionState())
    val missions: StateFlow<MissionState> = _missions

    // Conteudos desbloqueados e ainda validos, atualizados em tempo real
    private val _unlocks = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Each ID is an unlock document ID, which unlock() sets to the content ID; expiry is checked
     * only when a snapshot arrives, so an item that expires later stays in the set until the next
     * snapshot.
     */
    val unlocks: StateFlow<Set<String>> = _unlocks

    /**
     * Both registrations are replaced on every auth change and removed in onCleared, so at most
     * one pair is active at a time.
     */
    private var profileListener: ListenerRegistration? = null
    private var unlockListener: ListenerRegistration? = null

    private val authListener = FirebaseAuth.AuthStateListener { firebase ->
        profileListener?.remove()
        unlockListener?.remove()
        val firebaseUser = firebase.currentUser ?: run {
            _state.value = AuthState(checking = false)
            _unlocks.value = emptySet()
            return@AuthStateListener
        }
        val ref = db.collection("users").document(firebaseUser.uid)
        profileListener = ref.addSnapshotListener { snapshot, error ->
            if (error != null) {
                // A new AuthState is built here, so a read error also clears the user shown in the
                // UI.
                _state.value = AuthState(checking = false, error = "Nao foi possivel carregar seu perfil")
                return@addSnapshotListener
            }
            if (snapshot != null && snapshot.exists()) {
                _state.value = AuthState(
                    checking = false,
                    user = AppUser(
                        id = firebaseUser.uid,
                        name = snapshot.getString("name") ?: firebaseUser.displayName.orEmpty(),
                        email = firebaseUser.email.orEmpty(),
                        coins = snapshot.getLong("coins")?.toInt() ?: 0
                    )
                )
                // A missing lastCheckIn counts as the epoch, so the bonus shows as available; for
                // example, a check-in 86,340 seconds ago is still not available, because it needs
                // 86,400.
                val last = snapshot.getTimestamp("lastCheckIn") ?: Timestamp(0, 0)
                _missions.value = MissionState(
                    streak = snapshot.getLong("streak")?.toInt() ?: 0,
                    dailyAvailable = Timestamp.now().seconds - last.seconds >= 86_400
                )
            } else if (snapshot != null) {
                // The profile document is missing, for example on a first Google sign-in, so
                // checking stays true while a default profile is written; once the write lands,
                // this listener fires again with the document and fills in the user. The name
                // falls back to the part of the email before '@'.
                _state.value = _state.value.copy(checking = true, error = null)
                val name = firebaseUser.displayName ?: firebaseUser.email?.substringBefore('@').orEmpty()
                val email = firebaseUser.email.orEmpty()
                // Putting lastCheckIn and lastRewardAt at the epoch makes the daily bonus and the
                // first ad reward available at once; the reward window starts at server time.
                ref.set(
                    mapOf(
                        "name" to name,
                        "email" to email,
                        "coins" to 10L,
                        "dailyEarned" to 0L,
                        "streak" to 0L,
                        "lastCheckIn" to Timestamp(0, 0),
                        "rewardWindowStart" to FieldValue.serverTimestamp(),
                        "lastRewardAt" to Timestamp(0, 0),
                        "createdAt" to FieldValue.serverTimestamp()
                    )
                ).addOnFailureListener {
                    _state.value = AuthState(
                        checking = false,
                        error = "Nao foi possivel criar seu perfil. Verifique as regras do Firestore."
                    )
                }
            }
        }
        // A document without expiresAt counts as the epoch and is filtered out; on a listener
        // error the snapshot is null, so the set becomes empty.
        unlockListener = ref.collection("unlocks").addSnapshotListener { snapshot, _ ->
            val now = Timestamp.now()
            _unlocks.value = snapshot?.documents.orEmpty()
                .filter { (it.getTimestamp("expiresAt") ?: Timestamp(0, 0)) > now }
                .map { it.id }
                .toSet()
        }
        // Inscreve no topico FCM geral
        FirebaseMessaging.getInstance().subscribeToTopic("superflix_all")
        // Registra o token FCM atual
        FirebaseMessaging.getInstance().token.addOnSuccessListener { PushMessagingService.saveToken(it) }
    }

    init {
        // Registering here starts the flow for whoever is already signed in; the next line clears
        // checking right away when nobody is signed in.
        auth.addAuthStateListener(authListener)
        if (auth.currentUser == null) _state.value = AuthState(checking = false)
    }

    /**
     * On success nothing changes here; the auth listener replaces the state once Firestore returns
     * the profile.
     */
    fun login(email: String, password: String) = viewModelScope.launch {
        _state.value = _state.value.copy(loading = true, error = null)
        runCatching { auth.signInWithEmailAndPassword(email.trim(), password).await() }
            .onFailure { _state.value = AuthState(checking = false, error = message(it)) }
    }

    fun googleLogin(idToken: String) = viewModelScope.launch {
        _state.value = _state.value.copy(loading = true, error = null)
        runCatching {
            // Only the Google ID token is passed; the access token is null.
            val credential = GoogleAuthProvider.getCredential(idToken, null)
            auth.signInWithCredential(credential).await()
        }.onFailure {
            _state.value = AuthState(checking = false, error = message(it))
        }
    }

    fun register(name: String, email: String, password: String) = viewModelScope.launch {
        // Checked before any network call: " a " trims to length 1 and fails, and a 7-character
        // password fails; the email is not checked here.
        if (name.trim().length < 2 || password.length < 8) {
            _state.value = AuthState(checking = false, error = "Use um nome valido e senha com 8 caracteres")
            return@launch
        }
        _state.value = _state.value.copy(loading = true, error = null)
        runCatching {
            val result = auth.createUserWithEmailAndPassword(email.trim(), password).await()
            // Signing in fires the auth listener, which may create the profile first with a
            // derived name, so this transaction creates the document only if it is absent and
            // otherwise just overwrites the name.
            db.runTransaction { transaction ->
                val userRef = db.collection("users").document(result.user!!.uid)
                if (!transaction.get(userRef).exists()) transaction.set(
                    userRef,
                    mapOf(
                        "name" to name.trim(),
                        "email" to email.trim().lowercase(),
                        "coins" to 10L,
                        "dailyEarned" to 0L,
                        "streak" to 0L,
                        "lastCheckIn" to Timestamp(0, 0),
                        "rewardWindowStart" to FieldValue.serverTimestamp(),
                        "lastRewardAt" to Timestamp(0, 0),
                        "createdAt" to FieldValue.serverTimestamp()
                    )
                ) else transaction.update(userRef, "name", name.trim())
            }.await()
        }.onFailure {
            _state.value = AuthState(checking = false, error = message(it))
        }
    }

    /**
     * Signing out fires the auth listener, which clears the user and the unlocks.
     */
    fun logout() = auth.signOut()

    /**
     * Loading is left as it is; only a failure changes the state, by setting the error.
     */
    fun resetPassword(email: String) = viewModelScope.launch {
        runCatching { auth.sendPasswordResetEmail(email.trim()).await() }
            .onFailure { _state.value = _state.value.copy(error = message(it)) }
    }

    /**
     * Credits 5 coins at most once every 180 seconds, and at most 50 coins per 24-hour window. The
     * ledger ID is built from the reference, so the same reference writes the same transaction
     * document.
     */
    fun creditReward(reference: String) = viewModelScope.launch {
        val uid = auth.currentUser?.uid ?: return@launch
        val user = db.collection("users").document(uid)
        val tx = user.collection("transactions").document("reward_$reference")
        runCatching {
            db.runTransaction { transaction ->
                val profile = transaction.get(user)
                val now = Timestamp.now()
                val last = profile.getTimestamp("lastRewardAt") ?: Timestamp(0, 0)
                check(now.seconds - last.seconds >= 180) { "Aguarde 3 minutos para ganhar mais moedas" }
                // A missing window start counts as now, so no reset is triggered.
                val windowStart = profile.getTimestamp("rewardWindowStart") ?: now
                val resetWindow = now.seconds - windowStart.seconds >= 86_400
                val dailyEarned = if (resetWindow) 0L else profile.getLong("dailyEarned") ?: 0L
                // Example: with dailyEarned at 45 the check passes and the total becomes 50, so
                // the next call in the same window fails.
                check(dailyEarned < 50) { "Limite de 50 moedas atingido nesta janela" }
                val coins = profile.getLong("coins") ?: 0L
                // The type is Any because the value is either a server-timestamp sentinel or the
                // existing Timestamp.
                val nextWindowStart: Any = if (resetWindow) FieldValue.serverTimestamp() else windowStart
                transaction.update(
                    user,
                    mapOf(
                        "coins" to coins + 5,
                        "dailyEarned" to dailyEarned + 5,
                        "lastRewardAt" to FieldValue.serverTimestamp(),
                        "rewardWindowStart" to nextWindowStart
                    )
                )
                transaction.set(tx, mapOf("amount" to 5L, "reason" to "reward_ad", "referenceId" to reference, "createdAt" to FieldValue.serverTimestamp()))
            }.await()
        }.onFailure { _state.value = _state.value.copy(error = it.message ?: "Nao foi possivel creditar a recompensa") }
    }

    /**
     * Example: with a balance of 1 and the default cost of 2, the check throws and its message
     * becomes the error; with the default 6 hours, expiresAt is now plus 21,600 seconds. onSuccess
     * runs only after the transaction commits.
     */
    fun unlock(contentId: String, cost: Int = 2, hours: Int = 6, onSuccess: () -> Unit) = viewModelScope.launch {
        val uid = auth.currentUser?.uid ?: return@launch
        val user = db.collection("users").document(uid)
        val unlockRef = user.collection("unlocks").document(contentId)
        // The millisecond suffix gives each unlock its own ledger entry, while the unlock document
        // is keyed by content ID, so unlocking again overwrites its expiry.
        val tx = user.collection("transactions").document("unlock_${contentId}_${System.currentTimeMillis()}")
        runCatching {
            db.runTransaction { transaction ->
                val profile = transaction.get(user)
                val balance = profile.getLong("coins") ?: 0L
                check(balance >= cost) { "Saldo insuficiente. Assista a um anuncio para ganhar moedas." }
                val now = Timestamp.now()
                transaction.update(user, "coins", balance - cost)
                transaction.set(unlockRef, mapOf("contentId" to contentId, "cost" to cost.toLong(), "createdAt" to FieldValue.serverTimestamp(), "expiresAt" to Timestamp(now.seconds + hours * 3_600, 0)))
                transaction.set(tx, mapOf("amount" to -cost.toLong(), "reason" to "unlock", "referenceId" to contentId, "createdAt" to FieldValue.serverTimestamp()))
            }.await()
        }.onFailure { _state.value = _state.value.copy(error = it.message ?: "Nao foi possivel desbloquear") }.onSuccess { onSuccess() }
    }

    // Libera o conteudo depois de um anuncio recompensado, sem debitar moedas.
    fun unlockWithRewardAd(contentId: String, hours: Int = 6, onSuccess: () -> Unit) = viewModelScope.launch {
        val uid = auth.currentUser?.uid ?: return@launch
        val user = db.collection("users").document(uid)
        val unlockRef = user.collection("unlocks").document(contentId)
        // The ledger entry records an amount of 0, so this unlock still shows in the transactions
        // history.
        val tx = user.collection("transactions").document("reward_unlock_${contentId}_${System.currentTimeMillis()}")
        runCatching {
            db.runTransaction { transaction ->
                val now = Timestamp.now()
                transaction.set(unlockRef, mapOf(
                    "contentId" to contentId,
                    "cost" to 0L,
                    "source" to "reward_ad_unlock",
                    "createdAt" to FieldValue.serverTimestamp(),
                    "expiresAt" to Timestamp(now.seconds + hours * 3_600, 0)
                ))
                transaction.set(tx, mapOf(
                    "amount" to 0L,
                    "reason" to "reward_ad_unlock",
                    "referenceId" to contentId,
                    "createdAt" to FieldValue.serverTimestamp()
                ))
            }.await()
        }.onFailure {
            _state.value = _state.value.copy(error = it.message ?: "Nao foi possivel liberar com anuncio")
        }.onSuccess { onSuccess() }
    }

    /**
     * Needs at least 86,400 seconds since the last check-in and adds 2 coins. The streak goes up
     * if the gap is at most 172,800 seconds and otherwise restarts at 1: a 30-hour gap raises it,
     * and a 50-hour gap or the epoch default resets it.
     */
    fun claimDaily() = viewModelScope.launch {
        val uid = auth.currentUser?.uid ?: return@launch
        val ref = db.collection("users").document(uid)
        runCatching {
            db.runTransaction { tx ->
                val doc = tx.get(ref)
                val now = Timestamp.now()
                val last = doc.getTimestamp("lastCheckIn") ?: Timestamp(0, 0)
                check(now.seconds - last.seconds >= 86_400) { "O bonus diario ja foi resgatado" }
                val streak = if (now.seconds - last.seconds <= 172_800) (doc.getLong("streak") ?: 0L) + 1 else 1L
                val coins = doc.getLong("coins") ?: 0L
                tx.update(ref, mapOf("coins" to coins + 2, "streak" to streak, "lastCheckIn" to FieldValue.serverTimestamp()))
            }.await()
        }.onFailure { _state.value = _state.value.copy(error = it.message) }
    }

    /**
     * The raw message is matched as a case-insensitive substring; "password" is tested before
     * "network", so a message containing both maps to the credentials text.
     */
    private fun message(t: Throwable) = when {
        t.message?.contains("password", true) == true -> "E-mail ou senha invalidos"
        t.message?.contains("network", true) == true -> "Sem conexao com o Firebase"
        else -> t.localizedMessage ?: "Nao foi possivel concluir"
    }

    /**
     * Removing both Firestore listeners and the auth listener stops callbacks from updating the
     * flows after the ViewModel is gone.
     */
    override fun onCleared() {
        profileListener?.remove(); unlockListener?.remove()
        auth.removeAuthStateListener(authListener)
        super.onCleared()
    }
}
