// Stand-in for Firebase Authentication (firebase-auth is not served here): a plain sign-in service
// kept in memory for the app's process. Phone numbers are verified with codes it "sends" (logs and
// keeps for PhoneAuthProvider.lastCodeSentTo), Facebook tokens are taken as they come, and ID tokens
// are unsigned JWTs whose api_url claim is the system property standin.api_url, when it is set.
package com.google.firebase.auth

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseException
import java.util.Random
import java.util.UUID
import standin.completeLater

class FirebaseAuth private constructor() {
    @Volatile
    var currentUser: FirebaseUser? = null
        private set
    private val users = HashMap<String, FirebaseUser>()
    private val verifications = HashMap<String, Pair<String, String>>()
    internal val sentCodes = HashMap<String, String>()
    private val random = Random()

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = completeLater {
        val entry = verify(credential)
        val user = users.getOrPut(entry.key) { FirebaseUser(this, UUID.randomUUID().toString()).also { it.providers.add(entry) } }
        currentUser = user
        AuthResult(user)
    }

    fun signOut() {
        currentUser = null
    }

    internal fun sendCode(options: PhoneAuthOptions) {
        Handler(Looper.getMainLooper()).post {
            val number = options.phoneNumber
            if (!Regex("\\+\\d{8,15}").matches(number)) {
                options.callbacks.onVerificationFailed(
                    FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER", "The phone number is not valid."))
            } else {
                val verificationId = UUID.randomUUID().toString()
                val code = String.format("%06d", random.nextInt(1000000))
                verifications[verificationId] = Pair(number, code)
                sentCodes[number] = code
                Log.i("FirebaseAuth", "Verification code for $number: $code")
                options.callbacks.onCodeSent(verificationId, PhoneAuthProvider.ForceResendingToken())
            }
        }
    }

    /** The provider entry a credential proves; throws when it proves nothing. */
    internal fun verify(credential: AuthCredential): UserInfo {
        if (credential is PhoneAuthCredential) {
            val (number, code) = verifications[credential.secret]
                ?: throw FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_ID", "The verification id is not valid.")
            if (code != credential.smsCode) {
                throw FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE", "The verification code is not valid.")
            }
            return UserInfo(credential.provider, number, null)
        }
        // Any token is accepted and its hash becomes the uid, so two tokens of one Facebook user
        // give two entries; Firebase asks Facebook for the user instead.
        return UserInfo(credential.provider, Integer.toUnsignedString(credential.secret.hashCode()), null)
    }

    internal fun owner(entry: UserInfo): FirebaseUser? = users[entry.key]

    internal fun index(entry: UserInfo, user: FirebaseUser?) {
        if (user == null) users.remove(entry.key) else users[entry.key] = user
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class AuthResult(val user: FirebaseUser)

class GetTokenResult(val token: String?)

class UserInfo(val providerId: String, val uid: String, val displayName: String?) {
    internal val key get() = "$providerId:$uid"
}

open class AuthCredential internal constructor(val provider: String, internal val secret: String)

class PhoneAuthCredential internal constructor(verificationId: String, val smsCode: String?) :
    AuthCredential("phone", verificationId)

object FacebookAuthProvider {
    @JvmStatic
    fun getCredential(accessToken: String): AuthCredential = AuthCredential("facebook.com", accessToken)
}

class FirebaseAuthInvalidCredentialsException(val errorCode: String, message: String) : FirebaseException(message)
