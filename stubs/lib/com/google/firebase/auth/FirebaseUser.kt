// Stand-in for Firebase Authentication's user (firebase-auth is not served here): its provider
// entries, linking and unlinking, and unsigned ID tokens for the app's backend calls.
package com.google.firebase.auth

import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseException
import com.google.gson.Gson
import standin.completeLater

class FirebaseUser internal constructor(private val auth: FirebaseAuth, val uid: String) {
    internal val providers = ArrayList<UserInfo>()

    val isAnonymous: Boolean = false
    val providerData: List<UserInfo> get() = listOf(UserInfo("firebase", uid, null)) + providers
    val phoneNumber: String? get() = providers.firstOrNull { it.providerId == "phone" }?.uid
    val displayName: String? get() = providers.firstNotNullOfOrNull { it.displayName }

    /**
     * forceRefresh is ignored and every call mints a new token; Firebase reuses a cached one
     * unless forced or near expiry.
     */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = completeLater {
        val now = System.currentTimeMillis() / 1000
        val claims = linkedMapOf<String, Any>("sub" to uid, "iat" to now, "exp" to now + 3600)
        System.getProperty("standin.api_url")?.let { claims["api_url"] = it }
        GetTokenResult("${encode(mapOf("alg" to "none", "typ" to "JWT"))}.${encode(claims)}.")
    }

    fun linkWithCredential(credential: AuthCredential): Task<AuthResult> = completeLater {
        val entry = auth.verify(credential)
        if (providers.any { it.providerId == entry.providerId } || auth.owner(entry) != null) {
            // A plain FirebaseException here; Firebase throws FirebaseAuthUserCollisionException
            // for a credential of another account.
            throw FirebaseException("This credential is already linked to an account.")
        }
        providers.add(entry)
        auth.index(entry, this)
        AuthResult(this)
    }

    fun unlink(providerId: String): Task<AuthResult> = completeLater {
        val entry = providers.firstOrNull { it.providerId == providerId }
            ?: throw FirebaseException("This account has no $providerId credential.")
        providers.remove(entry)
        auth.index(entry, null)
        AuthResult(this)
    }

    private fun encode(part: Map<String, Any>): String =
        Base64.encodeToString(Gson().toJson(part).toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
}
