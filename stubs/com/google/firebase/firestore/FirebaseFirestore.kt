// Stand-in for the Firebase Firestore SDK: an in-memory document store (stubs/, not the real SDK).
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp
import java.util.Date
import java.util.TreeMap

/**
 * One process-wide store: collection path -> (document id -> fields), documents ordered by id.
 * Writes are applied synchronously under one lock; snapshot listeners are told on the main thread.
 */
class FirebaseFirestore private constructor() {
    private val lock = Any()
    private val collections = HashMap<String, TreeMap<String, Map<String, Any?>>>()
    private val watches = ArrayList<Watch<*>>()
    private val main by lazy { Handler(Looper.getMainLooper()) }

    fun collection(collectionPath: String): CollectionReference =
        CollectionReference(this, checkPath(collectionPath, collection = true))

    /**
     * Runs [function] once while holding the store lock, so no other write interleaves. Its writes
     * are applied together only if it returns normally; an exception it throws fails the Task.
     */
    fun <TResult> runTransaction(function: Transaction.Function<TResult>): Task<TResult> = synchronized(lock) {
        val transaction = Transaction(this)
        try {
            val result = function.apply(transaction)
            commit(transaction.writes)
            Tasks.forResult(result)
        } catch (e: Exception) {
            Tasks.forException(e)
        }
    }

    internal class Write(val path: String, val fields: Map<String, Any?>?, val isUpdate: Boolean)

    internal fun read(path: String): Map<String, Any?>? =
        synchronized(lock) { collections[parentOf(path)]?.get(path.substringAfterLast('/')) }

    internal fun readCollection(collectionPath: String): List<Pair<String, Map<String, Any?>>> =
        synchronized(lock) { collections[collectionPath]?.toList().orEmpty() }

    /** Applies all writes or none: an update of a missing document throws NOT_FOUND before any change. */
    internal fun commit(writes: List<Write>): Unit = synchronized(lock) {
        val now = Timestamp.now()
        val staged = LinkedHashMap<String, Map<String, Any?>?>()
        for (w in writes) {
            val current = if (w.path in staged) staged[w.path] else read(w.path)
            staged[w.path] = when {
                w.fields == null -> null
                !w.isUpdate -> w.fields.mapValues { freeze(it.value, now) }
                current == null -> throw FirebaseFirestoreException(
                    "No document to update: ${w.path}", FirebaseFirestoreException.Code.NOT_FOUND)
                else -> w.fields.entries.fold(current) { doc, (field, value) ->
                    putPath(doc, field.split('.'), freeze(value, now))
                }
            }
        }
        for ((path, fields) in staged) {
            val parent = parentOf(path)
            val id = path.substringAfterLast('/')
            if (fields != null) collections.getOrPut(parent) { TreeMap() }[id] = fields
            else collections[parent]?.remove(id)
        }
        watches.toList().forEach { if (it.affectedBy(staged.keys)) it.refresh(first = false) }
    }

    internal fun <T : Any> watch(
        affectedBy: (Set<String>) -> Boolean, view: () -> T, listener: EventListener<T>
    ): ListenerRegistration = synchronized(lock) {
        Watch(affectedBy, view, listener).also { watches += it; it.refresh(first = true) }
    }

    /** A live listener: re-reads its view after each relevant commit and posts it if it changed. */
    private inner class Watch<T : Any>(
        val affectedBy: (Set<String>) -> Boolean,
        private val view: () -> T,
        private val listener: EventListener<T>
    ) : ListenerRegistration {
        @Volatile private var active = true
        private var last: T? = null

        fun refresh(first: Boolean) {
            val snapshot = view()
            if (!first && snapshot == last) return
            last = snapshot
            main.post { if (active) listener.onEvent(snapshot, null) }
        }

        override fun remove() {
            active = false
            synchronized(lock) { watches.remove(this) }
        }
    }

    companion object {
        private val shared by lazy { FirebaseFirestore() }

        @JvmStatic
        fun getInstance(): FirebaseFirestore = shared

        internal fun parentOf(path: String) = path.substringBeforeLast('/', "")

        internal fun checkPath(path: String, collection: Boolean): String {
            val segments = path.split('/')
            require(segments.none { it.isEmpty() } && (segments.size % 2 == 1) == collection) {
                "Invalid ${if (collection) "collection" else "document"} reference: '$path'"
            }
            return path
        }

        /** Copies a written value into the store, resolving serverTimestamp() to [now]. */
        private fun freeze(value: Any?, now: Timestamp): Any? = when (value) {
            null, is Boolean, is Number, is String, is Timestamp, is DocumentReference -> value
            is FieldValue -> now
            is Date -> Timestamp(value)
            is Map<*, *> -> value.entries.associate { (k, v) -> k.toString() to freeze(v, now) }
            is List<*> -> value.map { freeze(it, now) }
            is Array<*> -> value.map { freeze(it, now) }
            else -> throw IllegalArgumentException("Unsupported value type: ${value.javaClass.name}")
        }

        private fun putPath(doc: Map<String, Any?>, path: List<String>, value: Any?): Map<String, Any?> {
            val out = LinkedHashMap(doc)
            @Suppress("UNCHECKED_CAST")
            out[path[0]] = if (path.size == 1) value
            else putPath(out[path[0]] as? Map<String, Any?> ?: emptyMap(), path.drop(1), value)
            return out
        }
    }
}

/** Reads see the committed store; writes are buffered and applied when the function returns. */
class Transaction internal constructor(private val firestore: FirebaseFirestore) {
    fun interface Function<TResult> {
        fun apply(transaction: Transaction): TResult
    }

    internal val writes = ArrayList<FirebaseFirestore.Write>()

    fun get(documentRef: DocumentReference): DocumentSnapshot {
        check(writes.isEmpty()) { "Firestore transactions require all reads to be executed before all writes." }
        return DocumentSnapshot(documentRef.path, firestore.read(documentRef.path))
    }

    fun set(documentRef: DocumentReference, data: Map<String, Any?>): Transaction =
        apply { writes += FirebaseFirestore.Write(documentRef.path, data, isUpdate = false) }

    fun update(documentRef: DocumentReference, data: Map<String, Any?>): Transaction =
        apply { writes += FirebaseFirestore.Write(documentRef.path, data, isUpdate = true) }

    fun update(documentRef: DocumentReference, field: String, value: Any?): Transaction =
        update(documentRef, mapOf(field to value))
}
