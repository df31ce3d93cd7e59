/*
 * Keeps a Compose-observable map of templates, keyed by document id, from the Firestore
 * player_providers collection. A snapshot listener that is attached once keeps the map up to date.
 */
package com.zenravio.app

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.google.firebase.firestore.FirebaseFirestore

internal object CatalogPlayerOverrides {
    val templates: SnapshotStateMap<String, String> = mutableStateMapOf()
    var started = false

    fun start() {
        // The flag prevents repeated start calls from adding duplicate listeners.
        if (started) return
        started = true
        FirebaseFirestore.getInstance()
            .collection("player_providers")
            .addSnapshotListener { snapshot, _ ->
                templates.clear()
                // Each event clears the map before it is rebuilt, so a null snapshot leaves the
                // map empty.
                snapshot?.documents.orEmpty().forEach { doc ->
                    if (doc.getBoolean("enabled") != false) {
                        templates[doc.id] = doc.getString("template").orEmpty()
                    }
                }
            }
    }
}
