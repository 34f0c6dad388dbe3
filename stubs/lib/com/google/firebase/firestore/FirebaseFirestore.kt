// Stand-in for Cloud Firestore (firebase-firestore is not served here): a small document store kept
// in memory for the app's process. A document holds the JSON of the object set on it (Gson maps it:
// the object's fields, none marked @Exclude), so a read builds a new instance from what was stored.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import java.util.concurrent.ConcurrentHashMap
import standin.completeLater

class FirebaseFirestore private constructor() {
    internal val documents = ConcurrentHashMap<String, String>()
    internal val gson = GsonBuilder()
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
        .setExclusionStrategies(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes) = f.getAnnotation(Exclude::class.java) != null
            override fun shouldSkipClass(clazz: Class<*>) = false
        })
        .create()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

class CollectionReference internal constructor(private val store: FirebaseFirestore, private val path: String) {
    fun document(documentPath: String) = DocumentReference(store, "$path/$documentPath")
}

class DocumentReference internal constructor(private val store: FirebaseFirestore, val path: String) {
    fun set(data: Any): Task<Void?> {
        val json = store.gson.toJson(data)
        return completeLater {
            store.documents[path] = json
            null
        }
    }

    fun get(): Task<DocumentSnapshot> = completeLater { DocumentSnapshot(store, store.documents[path]) }
}

class DocumentSnapshot internal constructor(private val store: FirebaseFirestore, private val json: String?) {
    fun <T> toObject(valueType: Class<T>): T? = json?.let { store.gson.fromJson(it, valueType) }
}

@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Exclude
