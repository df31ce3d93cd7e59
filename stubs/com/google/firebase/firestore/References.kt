// Stand-in for the Firebase Firestore SDK: document/collection references and queries over the in-memory store (stubs/, not the real SDK).
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import kotlin.random.Random

/**
 * Builds references and queries over the in-memory FirebaseFirestore: each write goes to commit as
 * a one-item list, and each listener is registered through watch with a test on changed paths and
 * a snapshot builder.
 */
class DocumentReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String): CollectionReference =
        CollectionReference(firestore, FirebaseFirestore.checkPath("$path/$collectionPath", collection = true))

    /**
     * Unlike the real SDK, the Task is already complete when returned, holding the store's current
     * data.
     */
    fun get(): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(path, firestore.read(path)))

    /** Replaces the whole document. */
    fun set(data: Map<String, Any?>): Task<Void> = write(FirebaseFirestore.Write(path, data, isUpdate = false))

    /** Changes only the given fields ("a.b" reaches into nested maps); fails with NOT_FOUND if the document is missing. */
    fun update(data: Map<String, Any?>): Task<Void> = write(FirebaseFirestore.Write(path, data, isUpdate = true))

    fun update(field: String, value: Any?): Task<Void> = update(mapOf(field to value))

    fun delete(): Task<Void> = write(FirebaseFirestore.Write(path, null, isUpdate = false))

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        firestore.watch({ path in it }, { DocumentSnapshot(path, firestore.read(path)) }, listener)

    private fun write(w: FirebaseFirestore.Write): Task<Void> = try {
        firestore.commit(listOf(w))
        Tasks.forResult(null)
    } catch (e: FirebaseFirestoreException) {
        Tasks.forException(e)
    }

    override fun equals(other: Any?) = other is DocumentReference && other.path == path
    override fun hashCode() = path.hashCode()
    override fun toString() = "DocumentReference($path)"
}

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    private val filters: List<Pair<String, Any?>>
) {
    fun whereEqualTo(field: String, value: Any?): Query =
        Query(firestore, collectionPath, filters + (field to value))

    fun get(): Task<QuerySnapshot> = Tasks.forResult(snapshot())

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.watch({ paths -> paths.any { FirebaseFirestore.parentOf(it) == collectionPath } }, ::snapshot, listener)

    private fun snapshot() = QuerySnapshot(
        firestore.readCollection(collectionPath)
            .map { (id, data) -> DocumentSnapshot("$collectionPath/$id", data) }
            .filter { doc -> filters.all { (field, value) -> sameValue(doc.lookup(field), value) } }
    )

    private fun sameValue(a: Any?, b: Any?): Boolean = when {
        a === DocumentSnapshot.Missing -> false
        a is Number && b is Number ->
            if (a is Double || a is Float || b is Double || b is Float) a.toDouble() == b.toDouble()
            else a.toLong() == b.toLong()
        else -> a == b
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) :
    Query(firestore, path, emptyList()) {

    fun document(documentPath: String): DocumentReference =
        DocumentReference(firestore, FirebaseFirestore.checkPath("$collectionPath/$documentPath", collection = false))

    /** A new document with a random 20-character id. */
    fun document(): DocumentReference =
        document((1..20).map { ID_CHARS[Random.nextInt(ID_CHARS.length)] }.joinToString(""))

    fun add(data: Map<String, Any?>): Task<DocumentReference> {
        val ref = document()
        ref.set(data)
        return Tasks.forResult(ref)
    }

    private companion object {
        const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    }
}
