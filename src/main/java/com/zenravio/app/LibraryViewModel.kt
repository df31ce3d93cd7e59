/*
 * Firestore snapshot listeners for the signed-in user copy each collection into a StateFlow,
 * sorted newest first, and the UI reads those flows. toggleFavorite relies on the mirrored
 * favorites list to choose between deleting and writing. Every write stamps updatedAt with the
 * server time, which sets the sort order on the next snapshot. onCleared detaches the listeners
 * that init registered.
 */
package com.zenravio.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Cloud-synced "Minha Lista" (favorites) and watch history, stored in the
 * users/{uid}/favorites and users/{uid}/history collections.
 */
class LibraryViewModel(app: Application) : AndroidViewModel(app) {
    private val auth = FirebaseAuth.getInstance()
    private val db = FirebaseFirestore.getInstance()
    /**
     * Kept so that onCleared can remove each snapshot listener.
     */
    private val registrations = mutableListOf<ListenerRegistration>()

    private val _favorites = MutableStateFlow<List<LibraryItem>>(emptyList())
    val favorites: StateFlow<List<LibraryItem>> = _favorites
    private val _history = MutableStateFlow<List<LibraryItem>>(emptyList())
    val history: StateFlow<List<LibraryItem>> = _history

    /**
     * The uid is read only here, so listeners attach for whoever is signed in when the view model
     * is created.
     */
    init { listen("favorites", _favorites); listen("history", _history) }

    private fun listen(col: String, out: MutableStateFlow<List<LibraryItem>>) {
        // With no signed-in user, nothing is registered and the flow stays an empty list.
        val uid = auth.currentUser?.uid ?: return
        // The error argument is ignored, and a null snapshot maps to an empty list.
        val reg = db.collection("users").document(uid).collection(col)
            .addSnapshotListener { snap, _ ->
                val items = snap?.documents.orEmpty().map { d ->
                    LibraryItem(
                        id = d.id,
                        contentId = d.getString("contentId").orEmpty(),
                        type = d.getString("type").orEmpty(),
                        title = d.getString("title").orEmpty(),
                        imageUrl = d.getString("imageUrl").orEmpty(),
                        url = d.getString("url").orEmpty(),
                        listName = d.getString("listName") ?: "Minha Lista",
                        updatedAt = d.getTimestamp("updatedAt")?.seconds ?: 0
                    )
                }.sortedByDescending { it.updatedAt }
                // Newest first by updatedAt seconds: 200, 0, 150 becomes 200, 150, 0, so entries
                // without a timestamp sort last.
                out.value = items
            }
        registrations.add(reg)
    }

    fun toggleFavorite(item: LibraryItem) {
        val uid = auth.currentUser?.uid ?: return
        val ref = db.collection("users").document(uid).collection("favorites").document(item.id)
        // Membership is checked against the last received snapshot, not by a fresh server read.
        if (_favorites.value.any { it.id == item.id }) {
            ref.delete()
        } else {
            // set replaces the whole document stored under item.id.
            ref.set(
                mapOf(
                    "contentId" to item.contentId, "type" to item.type, "title" to item.title,
                    "imageUrl" to item.imageUrl, "url" to item.url,
                    "listName" to item.listName, "updatedAt" to FieldValue.serverTimestamp()
                )
            )
        }
    }

    fun addHistory(item: LibraryItem) {
        val uid = auth.currentUser?.uid ?: return
        // Re-adding the same id overwrites the entry and refreshes updatedAt, which moves it to
        // the top of history. listName is not written, so reads fall back to "Minha Lista".
        db.collection("users").document(uid).collection("history").document(item.id).set(
            mapOf(
                "contentId" to item.contentId, "type" to item.type, "title" to item.title,
                "imageUrl" to item.imageUrl, "url" to item.url,
                "updatedAt" to FieldValue.serverTimestamp()
            )
        )
    }

    /** Removes a single history entry. */
    fun removeHistory(id: String) {
        // Does nothing when signed out.
        val uid = auth.currentUser?.uid ?: return
        db.collection("users").document(uid).collection("history").document(id).delete()
    }

    /**
     * Stops the listeners so they no longer write into the flows after the view model is cleared.
     */
    override fun onCleared() { registrations.forEach { it.remove() }; super.onCleared() }
}
