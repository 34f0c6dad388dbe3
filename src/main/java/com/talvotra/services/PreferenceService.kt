/*
 * Singleton settings store backed by one private SharedPreferences file, "com.talvotra.prefs".
 * provideContext must run before anything else: until then getPrefs returns null, so every setter
 * silently does nothing and every getter returns its fallback (false, 0, null or
 * LoginMethod.none). Each setter writes one key and saves it with commit(), which blocks the
 * calling thread until the write finishes. Fitbit OAuth state is kept as serialized AuthState
 * JSON, and the login method is kept as an integer code that getLoginMethod and saveLoginMethod
 * must map the same way.
 */
package com.talvotra.services

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import net.openid.appauth.AuthState
import org.json.JSONException

object PreferenceService {
    /**
     * Stays null until provideContext is called, and the object holds whatever Context it is given
     * for as long as the process lives.
     */
    private var appContext: Context? = null
    private const val TAG = "CARROT-PreferenceService"
    private const val urlFAQ = "https://help.fitness-portal.example"

    // Preference Set Names
    private const val STEPS_ENABLED = "STEPS_ENABLED"
    /**
     * Despite its name, this key holds the serialized AuthState string, not a boolean.
     */
    private const val FITBIT_ENABLED = "FITBIT_ENABLED"
    private const val GOOGLE_FIT_ENABLED = "GOOGLE_FIT_ENABLED"
    private const val CARROT_ID = "CARROT_ID"
    private const val HISTORY_SENT = "HISTORY_SENT"
    private const val GOOGLE_FIT_WARNED = "GOOGLE_FIT_WARNED"
    private const val LOGIN_METHOD = "LOGIN_METHOD"
    private const val PUSH_TOKEN = "PUSH_TOKEN"
    private const val LAST_REFRESH = "LAST_REFRESH"
    private const val WELLNESS_URL = "WELLNESS_URL"

    fun provideContext(context: Context) {
        appContext = context
    }

    private fun getPrefs(): SharedPreferences? {
        return appContext?.getSharedPreferences("com.talvotra.prefs", Context.MODE_PRIVATE)
    }

    fun enableGoogleFit(active: Boolean) {
        getPrefs()?.apply {
            edit()?.run {
                putBoolean(GOOGLE_FIT_ENABLED, active)
                // The Boolean result of commit() is ignored, so a failed write goes unreported.
                commit()
            }
        }
    }

    fun googleFitEnabled(): Boolean {
        // Defaults to true when the preference file exists but the key was never set, yet returns
        // false when no context has been provided.
        return getPrefs()?.getBoolean(GOOGLE_FIT_ENABLED, true) ?: false
    }

    fun setStepsOptIn(active: Boolean) {
        getPrefs()?.apply {
            edit()?.run {
                putBoolean(STEPS_ENABLED, active)
                commit()
            }
        }
    }

    fun isOptedInSteps(): Boolean {
        return getPrefs()?.getBoolean(STEPS_ENABLED, false) ?: false
    }

    fun setPushToken(token: String) {
        getPrefs()?.apply {
            edit()?.run {
                putString(PUSH_TOKEN, token)
                commit()
            }
        }
    }

    fun getPushToken(): String? {
        return getPrefs()?.getString(PUSH_TOKEN, null)
    }

    fun setLastRefresh(seconds: Long) {
        getPrefs()?.apply {
            edit()?.run {
                putLong(LAST_REFRESH, seconds)
                commit()
            }
        }
    }

    fun getLastRefresh(): Long {
        return getPrefs()?.getLong(LAST_REFRESH, 0L) ?: 0L
    }

    fun setWellnessUrl(url: String?) {
        getPrefs()?.apply {
            edit()?.run {
                // A null url is stored as the FAQ address, so the key is never left holding null
                // after this call.
                putString(WELLNESS_URL, url ?: urlFAQ)
                commit()
            }
        }
    }

    fun getWellnessUrl(): String? {
        // Returns null only when there is no context; otherwise it returns the stored value or
        // falls back to the FAQ address.
        return getPrefs()?.let { it.getString(WELLNESS_URL, null) ?: urlFAQ }
    }

    fun getFaqUrl(): String {
        return urlFAQ
    }

    fun getCarrotId(): Int {
        // 0 stands for both "never saved" and "no context".
        return getPrefs()?.getInt(CARROT_ID, 0) ?: 0
    }

    fun saveCarrotId(id: Int) {
        getPrefs()?.apply {
            edit()?.run {
                putInt(CARROT_ID, id)
                commit()
            }
        }
    }

    fun hasFitbitAuth(): Boolean {
        // Any stored string counts as authorized, even one that getFitbitAuthState would fail to
        // parse.
        return getPrefs()?.getString(FITBIT_ENABLED, null) != null
    }

    fun saveFitbitAuthState(authState: AuthState) {
        getPrefs()?.apply {
            edit()?.run {
                putString(FITBIT_ENABLED, authState.jsonSerializeString())
                commit()
            }
        }
    }

    fun getFitbitAuthState(): AuthState? {
        getPrefs()?.run {
            getString(FITBIT_ENABLED, null)?.let { stateStr ->
                Log.d(TAG, "FITBIT JSON found")
                try {
                    // This return exits getFitbitAuthState directly from inside the inline
                    // lambdas; on a JSONException the error is only logged and control falls
                    // through to return null.
                    return AuthState.jsonDeserialize(stateStr)
                } catch (e: JSONException) {
                    Log.d(TAG, "Exception restoring AppAuth State: ${e.localizedMessage}")
                }
            }
        }

        return null
    }

    fun removeFitbitAuthState() {
        getPrefs()?.apply {
            edit()?.run {
                remove(FITBIT_ENABLED)
                commit()
            }
        }
    }

    fun hasSentFullStepHistory(): Boolean {
        return getPrefs()?.getBoolean(HISTORY_SENT, false) ?: false
    }

    fun updateSentFullStepHistory(sent: Boolean) {
        getPrefs()?.apply {
            edit()?.run {
                putBoolean(HISTORY_SENT, sent)
                commit()
            }
        }
    }

    fun getGoogleFitWarned(): Boolean {
        return getPrefs()?.getBoolean(GOOGLE_FIT_WARNED, false) ?: false
    }

    fun setGoogleFitWarned(warned: Boolean) {
        getPrefs()?.apply {
            edit()?.run {
                putBoolean(GOOGLE_FIT_WARNED, warned)
                commit()
            }
        }
    }

    fun getLoginMethod(): LoginMethod {
        getPrefs()?.apply {
            // Code mapping: 1 is phoneNumber, 2 is facebook, and 0 (the unset default) or any
            // other value is none; it must stay the inverse of saveLoginMethod.
            val methodCode = getInt(LOGIN_METHOD, 0)
            return when (methodCode) {
                1 -> {
                    LoginMethod.phoneNumber
                }
                2 -> {
                    LoginMethod.facebook
                }
                else -> {
                    LoginMethod.none
                }
            }
        }

        // Reached only when no context has been provided.
        return LoginMethod.none
    }

    fun saveLoginMethod(method: LoginMethod) {
        // Inverse of getLoginMethod; none and any other value are stored as 0.
        val methodCode = when (method) {
            LoginMethod.phoneNumber -> 1
            LoginMethod.facebook -> 2
            else -> 0
        }

        getPrefs()?.apply {
            edit()?.run {
                putInt(LOGIN_METHOD, methodCode)
                commit()
            }
        }
    }
}
