/*
 * Tracks which sign-in providers the current Firebase user has linked and exposes them, with a
 * stored Fitbit flag, as LiveData for the login screen. The init block seeds each flag from
 * Firebase and PreferenceService, then registers a Facebook callback whose token either signs the
 * user in or is linked to an existing non-anonymous user. Unlinking, signing in and linking all
 * finish asynchronously and end in updateCredentialFlags, which re-reads the flags from Firebase
 * and preferences. Once facebookLogin has stored an application context, updateCredentialFlags
 * also broadcasts an auth-change intent.
 */
package com.talvotra.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talvotra.services.PreferenceService
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.launch

class UserAuthViewModel : ViewModel() {
    val TAG = "CARROT-UserAuthViewModel"
    lateinit var callbackManager: CallbackManager
    /**
     * Stays null until facebookLogin gets past its early return, and while it is null
     * updateCredentialFlags sends no broadcast.
     */
    private var context: Context? = null

    private val FACEBOOK_PROVIDER_ID = "facebook.com"
    private val PHONE_PROVIDER_ID = "phone"

    private val _hasFitbitToken = MutableLiveData<Boolean>()
    val hasFitbitToken: MutableLiveData<Boolean> = _hasFitbitToken

    private val _loggedIn = MutableLiveData<Boolean>()
    val loggedIn: MutableLiveData<Boolean> = _loggedIn

    private val _loginError = MutableLiveData<String>()
    val loginError: MutableLiveData<String> = _loginError

    private val _hasPhoneCredential = MutableLiveData<Boolean>()
    val hasPhoneCredential: MutableLiveData<Boolean> = _hasPhoneCredential

    private val _hasFacebookCredential = MutableLiveData<Boolean>()
    val hasFacebookCredential: MutableLiveData<Boolean> = _hasFacebookCredential

    init {
        _hasFitbitToken.value = PreferenceService.hasFitbitAuth()

        val firebaseUser = Firebase.auth.currentUser
        // An anonymous Firebase user counts as logged out, so this is false both with no user and
        // with an anonymous one.
        _loggedIn.value = firebaseUser != null && !firebaseUser.isAnonymous
        _loginError.value = null

        _hasPhoneCredential.value = hasCredential(PHONE_PROVIDER_ID)
        _hasFacebookCredential.value = hasCredential(FACEBOOK_PROVIDER_ID)

        // callbackManager is lateinit and assigned only when this coroutine runs, so reading it
        // before then throws UninitializedPropertyAccessException.
        viewModelScope.launch {
            callbackManager = CallbackManager.Factory.create()
            LoginManager.getInstance().registerCallback(callbackManager, object :
                    FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult?) {
                    Log.d(TAG, "Facebook Success Login")
                    // A null result or token is dropped here without refreshing the flags, unlike
                    // cancel and error.
                    loginResult?.accessToken?.let { handleFacebookAccessToken(it) }
                }

                override fun onCancel() {
                    Log.d(TAG, "Facebook Login Canceled")
                    updateCredentialFlags()
                }

                override fun onError(exception: FacebookException) {
                    Log.d(TAG, "Facebook exception " + exception.localizedMessage)
                    updateCredentialFlags()
                }
            })
        }
    }

    // check if the current Firebase user has a credential from the given provider
    fun hasCredential(providerId: String): Boolean {
        val firebaseUser = Firebase.auth.currentUser

        if (firebaseUser != null) {
            // The provider id is compared exactly here, whereas getUidFor and getDisplayNameFor
            // lowercase the stored id before comparing.
            for (item in firebaseUser.providerData) {
                if (item.providerId == providerId) {

                    return true
                }
            }
        }
        return false
    }

    fun getUidFor(providerId: String): String? {
        val firebaseUser = Firebase.auth.currentUser

        if (firebaseUser != null) {
            for (item in firebaseUser.providerData) {
                // Only the stored id is lowercased, so the argument must already be lowercase:
                // "facebook.com" can match but "Facebook.com" never does.
                if (item.providerId.lowercase() == providerId) {
                    return item.uid
                }
            }
        }
        return null
    }

    fun getDisplayNameFor(providerId: String): String? {
        val firebaseUser = Firebase.auth.currentUser
        if (firebaseUser != null) {
            for (item in firebaseUser.providerData) {
                if (item.providerId.lowercase() == providerId) {
                    return item.displayName
                }
            }
        }
        return null
    }

    fun numCredentials(): Int {
        // With no user the count is 0. Otherwise every providerData entry is counted, including a
        // "firebase" one.
        val firebaseUser = Firebase.auth.currentUser ?: return 0

        return firebaseUser.providerData.size
    }

    fun numberNonFirebaseCredentials(): Int {
        val firebaseUser = Firebase.auth.currentUser ?: return 0

        var count = 0
        for (item in firebaseUser.providerData) {
            // For entries firebase, phone and facebook.com this returns 2.
            if (item.providerId.lowercase() != "firebase") count++
        }
        return count
    }

    fun removePhoneCredential() {
        // With no phone provider linked, no unlink call is made and only the flags are refreshed.
        if (!hasCredential(PHONE_PROVIDER_ID)) {
            hasPhoneCredential.value = false
            updateCredentialFlags()
            return
        }

        val firebaseUser = Firebase.auth.currentUser
        firebaseUser?.unlink(PHONE_PROVIDER_ID)
                ?.addOnCompleteListener { task ->
                    Log.d(TAG, "Remove phone credential success: ${task.isSuccessful}")
                    // Set to false on success and true on failure, then updateCredentialFlags
                    // re-reads the real state from the user.
                    hasPhoneCredential.value = !task.isSuccessful
                    updateCredentialFlags()
                }
    }

    fun getUsername(): String {
        val phoneNumber = getPhoneNumber()
        val fbName = getDisplayNameFor(FACEBOOK_PROVIDER_ID)
        val carrotId = PreferenceService.getCarrotId()

        // Priority is a positive carrot id, then the phone value (only while the phone flag is
        // true), then the Facebook display name, then "Anonymous". For example, carrotId 0, no
        // phone flag and a Facebook name give the Facebook name.
        return when {
            carrotId > 0 -> carrotId.toString()
            hasPhoneCredential.value == true && phoneNumber != null -> phoneNumber
            fbName != null -> fbName
            else -> "Anonymous"
        }
    }

    fun getPhoneNumber(): String? {
        val firebaseUser = Firebase.auth.currentUser

        // Without a phone number this falls back to the user's displayName, so the result is not
        // always a number.
        return if (firebaseUser?.phoneNumber != null) {
            Firebase.auth.currentUser?.phoneNumber
        } else {
            Firebase.auth.currentUser?.displayName
        }
    }

    fun facebookLogin(activity: Activity) {
        Log.d(TAG, "facebookLogin")
        // If Facebook is already linked, this returns before storing the context or starting a
        // login.
        if (hasCredential(FACEBOOK_PROVIDER_ID)) return

        context = activity.applicationContext
        // The outcome arrives in the callback registered in init, which passes a success token to
        // handleFacebookAccessToken.
        LoginManager.getInstance()
                .logInWithReadPermissions(activity, listOf("public_profile", "email"))

    }

    fun removeFacebookCredential() {
        if (!hasCredential(FACEBOOK_PROVIDER_ID)) {
            hasFacebookCredential.value = false
            updateCredentialFlags()
            return
        }

        val firebaseUser = Firebase.auth.currentUser
        firebaseUser?.unlink(FACEBOOK_PROVIDER_ID)
                ?.addOnCompleteListener { task ->
                    Log.d(TAG, "Remove facebook credential success: ${task.isSuccessful}")
                    hasFacebookCredential.value = !task.isSuccessful
                    updateCredentialFlags()
                }
    }

    private fun handleFacebookAccessToken(token: AccessToken) {
        val credential = FacebookAuthProvider.getCredential(token.token)

        val firebaseUser = Firebase.auth.currentUser
        // a signed-in, non-anonymous user gets the credential linked; otherwise sign in with it
        if (firebaseUser != null) {
            if (firebaseUser.isAnonymous) {
                loginWithCredential(credential)
            } else {
                addCredential(credential)
            }
        } else {
            loginWithCredential(credential)
        }
    }

    fun loginWithCredential(credential: AuthCredential) {
        Firebase.auth.signInWithCredential(credential)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        Log.i(TAG, "signInWithCredential:success")
                    } else {
                        // If sign in fails, display a message to the user.
                        loginError.value = "Login error. Please check the SMS verification code you received and try again."
                        Log.e(TAG, "signInWithCredential:failure", task.exception)
                    }
                    // The flags are refreshed whether sign-in succeeded or failed.
                    updateCredentialFlags()
                }
    }

    fun addCredential(credential: AuthCredential) {
        Firebase.auth.currentUser?.linkWithCredential(credential)
                ?.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        Log.i(TAG, "linkWithCredential:success")
                    } else {
                        // The exception's message is appended when there is one; otherwise the
                        // text ends after "credential. ".
                        loginError.value = "Error adding credential. ${task.exception?.localizedMessage ?: ""}"
                        Log.e(TAG, "addCredential:failure:failure", task.exception)
                    }
                    updateCredentialFlags()
                }
    }

    fun disableFitbit() {
        // The stored Fitbit state is removed first, so a later updateCredentialFlags reads
        // hasFitbitAuth and keeps the flag false.
        PreferenceService.removeFitbitAuthState()
        hasFitbitToken.value = false
    }

    fun updateCredentialFlags() {
        hasFitbitToken.value = PreferenceService.hasFitbitAuth()
        hasFacebookCredential.value = hasCredential(
                FACEBOOK_PROVIDER_ID
        )
        hasPhoneCredential.value = hasCredential(PHONE_PROVIDER_ID)

        // The broadcast goes out only after facebookLogin has set the context, using the
        // application context instead of the Activity.
        context?.let {
            val intent = Intent()
            intent.action = "com.talvotra.authchange"
            // notify other views to update
            it.sendBroadcast(intent)
        }
    }
}
