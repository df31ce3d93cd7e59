/*
 * Keeps the signed-in user's watch-progress list in sync with a Firestore subcollection under
 * their user document, and writes or deletes entries in it. A snapshot listener attached at
 * construction turns each snapshot into WatchProgress objects, newest first, and publishes them
 * through items. save and remove only write to Firestore; the list changes when the listener
 * receives the resulting snapshot. Entries are keyed by type and id, so save and remove for the
 * same title reach the same document. The listener is detached in onCleared.
 */
package com.zenravio.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.zenravio.app.data.CatalogItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class WatchProgressViewModel(app: Application) : AndroidViewModel(app) {

    private val auth = FirebaseAuth.getInstance()
    private val db   = FirebaseFirestore.getInstance()

    private val _items = MutableStateFlow<List<WatchProgress>>(emptyList())
    val items: StateFlow<List<WatchProgress>> = _items

    /**
     * Held so onCleared can detach the snapshot listener; it stays null when nobody was signed in
     * at construction.
     */
    private var listener: ListenerRegistration? = null

    init { listen() }

    private fun listen() {
        // listen runs only from init, so with no signed-in user at that moment no listener is
        // attached and items stays empty for this view model's life.
        val uid = auth.currentUser?.uid ?: return
        listener = db.collection("users").document(uid)
            .collection("watchProgress")
            .addSnapshotListener { snap, _ ->
                _items.value = snap?.documents?.mapNotNull { d ->
                    runCatching {
                        // A document without tmdbId makes runCatching yield null and is dropped,
                        // while other missing fields fall back to empty strings or 0. A null
                        // snapshot gives an empty list, and a missing updatedAt, such as an
                        // unresolved server timestamp, counts as 0 and sorts last.
                        WatchProgress(
                            tmdbId           = (d.getLong("tmdbId") ?: return@runCatching null).toInt(),
                            type             = d.getString("type") ?: "",
                            title            = d.getString("title") ?: "",
                            posterUrl        = d.getString("posterUrl") ?: "",
                            backdropUrl      = d.getString("backdropUrl") ?: "",
                            season           = d.getLong("season")?.toInt() ?: 0,
                            episode          = d.getLong("episode")?.toInt() ?: 0,
                            episodeName      = d.getString("episodeName") ?: "",
                            updatedAtSeconds = d.getTimestamp("updatedAt")?.seconds ?: 0L
                        )
                    }.getOrNull()
                }?.sortedByDescending { it.updatedAtSeconds } ?: emptyList()
            }
    }

    /**
     * set replaces the whole document, so each entry holds only the latest season and episode,
     * which stay 0 when not passed; updatedAt comes from the server clock and drives the list
     * order.
     */
    fun save(item: CatalogItem, type: String, season: Int = 0, episode: Int = 0, episodeName: String = "") {
        val uid = auth.currentUser?.uid ?: return
        // For example, type "tv" and id 1399 give "tv_1399", and remove rebuilds the same id from
        // type and tmdbId.
        val docId = "${type}_${item.id}"
        db.collection("users").document(uid).collection("watchProgress")
            .document(docId)
            .set(mapOf(
                "tmdbId"      to item.id,
                "type"        to type,
                "title"       to item.displayTitle,
                "posterUrl"   to item.posterUrl,
                "backdropUrl" to item.backdropUrl,
                "season"      to season,
                "episode"     to episode,
                "episodeName" to episodeName,
                "updatedAt"   to FieldValue.serverTimestamp()
            ))
    }

    fun remove(progress: WatchProgress) {
        val uid = auth.currentUser?.uid ?: return
        db.collection("users").document(uid).collection("watchProgress")
            .document("${progress.type}_${progress.tmdbId}")
            .delete()
    }

    override fun onCleared() {
        // Stops further snapshot callbacks from writing to _items once the view model is cleared.
        listener?.remove()
        super.onCleared()
    }
}
