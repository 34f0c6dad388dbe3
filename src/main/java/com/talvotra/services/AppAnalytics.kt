/*
 * Writes each tracked event's name and message to the Android debug log under a fixed tag.
 */
package com.talvotra.services

import android.util.Log
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase

object AppAnalytics {
    enum class Level {
        Info,
        Critical
    }

    private val TAG = "CARROT-APP_ANALYTICS"

    fun trackEvent(
        eventName: String,
        message: String?,
        level: Level = Level.Info
    ) {
        Log.d(TAG, "Logging $eventName - $message")

        // UID falls back to "Anonymous" when no Firebase user is signed in.
        val data = mapOf<String, Any?>(
            "UID" to (Firebase.auth.currentUser?.uid ?: "Anonymous"),
            "message" to message
        )
    }
}
