// Stand-in for the Firebase Cloud Messaging SDK: records topic subscriptions, no delivery (stubs/, not the real SDK).
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

class FirebaseMessaging private constructor() {
    private val subscribed = ConcurrentHashMap.newKeySet<String>()
    private val tokenValue = ByteArray(96).also { SecureRandom().nextBytes(it) }
        .let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }

    /** This instance's registration token: random, the same for the life of the process. */
    val token: Task<String> get() = Tasks.forResult(tokenValue)

    /** The topics subscribed so far. */
    val topics: Set<String> get() = subscribed.toSet()

    fun subscribeToTopic(topic: String): Task<Void> {
        require(Regex("[a-zA-Z0-9-_.~%]{1,900}").matches(topic)) { "Invalid topic name: $topic" }
        subscribed += topic
        return Tasks.forResult(null)
    }

    companion object {
        private val shared by lazy { FirebaseMessaging() }

        @JvmStatic
        fun getInstance(): FirebaseMessaging = shared
    }
}
