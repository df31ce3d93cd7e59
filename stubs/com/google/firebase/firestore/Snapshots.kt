// Stand-in for the Firebase Firestore SDK: snapshots, listeners, FieldValue and errors of the in-memory store (stubs/, not the real SDK).
package com.google.firebase.firestore

import com.google.firebase.FirebaseException
import com.google.firebase.Timestamp

/** A document as read at one moment; [data] is null when the document does not exist. */
class DocumentSnapshot internal constructor(private val path: String, val data: Map<String, Any?>?) {
    val id: String get() = path.substringAfterLast('/')

    fun exists(): Boolean = data != null

    /** The field's value ("a.b" reaches into nested maps), or null if absent. */
    fun get(field: String): Any? = lookup(field).takeUnless { it === Missing }

    fun getString(field: String): String? = typed(field)
    fun getBoolean(field: String): Boolean? = typed(field)
    fun getTimestamp(field: String): Timestamp? = typed(field)
    fun getLong(field: String): Long? = typed<Number>(field)?.toLong()

    internal fun lookup(field: String): Any? {
        var value: Any? = data ?: return Missing
        for (key in field.split('.')) {
            if (value is Map<*, *> && value.containsKey(key)) value = value[key] else return Missing
        }
        return value
    }

    private inline fun <reified T> typed(field: String): T? = when (val value = get(field)) {
        null -> null
        is T -> value
        else -> throw RuntimeException("Field '$field' is not a ${T::class.java.name}")
    }

    override fun equals(other: Any?) = other is DocumentSnapshot && other.path == path && other.data == data
    override fun hashCode() = path.hashCode() * 31 + data.hashCode()
    override fun toString() = "DocumentSnapshot($path, $data)"

    internal object Missing
}

/** The documents of a collection or query, ordered by document id. */
class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    override fun equals(other: Any?) = other is QuerySnapshot && other.documents == documents
    override fun hashCode() = documents.hashCode()
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    /** Stops the listener: nothing more is delivered to it, not even snapshots already posted. */
    fun remove()
}

/** A write-time sentinel: serverTimestamp() is stored as the Timestamp of the moment it is written. */
class FieldValue private constructor() {
    companion object {
        private val SERVER_TIMESTAMP = FieldValue()

        @JvmStatic
        fun serverTimestamp(): FieldValue = SERVER_TIMESTAMP
    }
}

class FirebaseFirestoreException(message: String, val code: Code) : FirebaseException(message) {
    enum class Code {
        OK, CANCELLED, UNKNOWN, INVALID_ARGUMENT, DEADLINE_EXCEEDED, NOT_FOUND, ALREADY_EXISTS,
        PERMISSION_DENIED, RESOURCE_EXHAUSTED, FAILED_PRECONDITION, ABORTED, OUT_OF_RANGE,
        UNIMPLEMENTED, INTERNAL, UNAVAILABLE, DATA_LOSS, UNAUTHENTICATED
    }
}
