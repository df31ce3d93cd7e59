/*
 * Stores a push token and a server timestamp on the signed-in user's users/{uid} profile through
 * update, which changes only an existing document; does nothing when signed out.
 */
package com.zenravio.app

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore

/** Keeps the device's push token on the signed-in user's profile. */
object PushMessagingService {
    fun saveToken(token: String) {
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        FirebaseFirestore.getInstance().collection("users").document(uid)
            .update(mapOf("fcmToken" to token, "fcmTokenUpdatedAt" to FieldValue.serverTimestamp()))
    }
}
