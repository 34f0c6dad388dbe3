/*
 * Drives Fitbit OAuth through the AppAuth library and uses the stored authorization state to fetch
 * step data. The one shared AuthorizationService must be created by initializeOauthService before
 * authorizeFitbit or fetchFitbitSteps can use it, and tearDownOauthService disposes of it.
 * Authorization hands its browser result to an activity through a pending intent. Fetching loads
 * saved state from PreferenceService, refreshes tokens, saves the state back, then passes the
 * token and user id to NetworkService.
 */
package com.talvotra.services

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import java.time.LocalDateTime
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration

object FitbitService {
    /**
     * Null until initializeOauthService runs and again after tearDownOauthService; while null,
     * fetchFitbitSteps reports false.
     */
    var authService : AuthorizationService? = null
    private val fitbitAuthUri: Uri  = Uri.parse("https://www.fitbit.com/oauth2/authorize")
    private val fitbitTokenUri: Uri  = Uri.parse("https://api.fitbit.com/oauth2/token")
    private val fitbitRedirectUri: Uri  = Uri.parse("carrotpass://settings")
    private val fitbitClientId: String = "FITBIT_CLIENT_ID_PLACEHOLDER"

    private val TAG = "CARROT-Fitbit"
    private var lastRefresh: LocalDateTime = LocalDateTime.MIN

    fun initializeOauthService(context: Context) {
        Log.i(TAG, "Creating Authorization Service")

        authService = AuthorizationService(context)
    }

    fun tearDownOauthService() {
        Log.i(TAG, "Tearing down Authorization Service")
        // Disposing before clearing the reference releases the service's resources, so a later
        // initialize starts with a new service.
        authService?.dispose()
        authService = null
    }

    /**
     * Returns null once the request is launched, or a user-facing message if building the pending
     * intent or starting the request throws.
     */
    fun authorizeFitbit(context: Context) : String? {
        // Perform authorization request needed to talk to Fitbit API with the user
        Log.i(TAG, "Fitbit WebView OAuth begins")
        // Build Fitbit OAuth request
        val serviceConfig = AuthorizationServiceConfiguration(fitbitAuthUri, fitbitTokenUri)
        // The "code" response type asks for an authorization code, returned through the redirect
        // URI, with access limited to the activity scope.
        val request = AuthorizationRequest.Builder(serviceConfig, fitbitClientId, "code", fitbitRedirectUri)
            .setScope("activity")
            .build()

        val completionIntent = Intent("com.talvotra.fitbitauth")
        try {
            // Using the request's hash as the request code gives each authorization request its
            // own pending intent.
            val pendingIntent = PendingIntent.getActivity(context, request.hashCode(), completionIntent, 0)

            Log.i(TAG, "Calling Fitbit OAuth performAuthorizationRequest")
            // Returns at once; the result arrives later as an activity started with
            // completionIntent.
            authService?.performAuthorizationRequest(request, pendingIntent)
            // Execution will continue in com.talvotra.fitbitauth handler
            // looking for com.talvotra.fitbitauth activity intent
        } catch (e: Exception) {
            Log.e(TAG, "Error launching Fitbit call: $e")
            return "Unable to launch Fitbit login web browser."
        }

        return null
    }

    fun fetchFitbitSteps(context: Context, completion: (Boolean) -> Unit) {
        Log.i(TAG, "Fetching fitbit steps")
        AppAnalytics.trackEvent("Fetch saved state", "Start")
        val authState = PreferenceService.getFitbitAuthState()
        // Null saved state means authorization was never completed, so the caller gets false
        // without any network call.
        if (authState == null) {
            Log.i(TAG, "OAuth State NOT found stored on local device")
            completion(false)
        } else {
            Log.i(TAG, "OAuth State WAS FOUND stored on local device token refresh required?: ${authState.needsTokenRefresh}")
            Log.i(TAG, "-- Expiration date for token: ${authState.accessTokenExpirationTime}")
            Log.i(TAG, "-- Token needs refresh?: ${authState.needsTokenRefresh}")

            val service = this.authService
            if (service == null) {
                Log.e(TAG, "NULL Fitbit AuthService, cannot continue")
                AppAnalytics.trackEvent("fetchFitbitSteps", "NULL authService")
                completion(false)
            } else {
                Log.i(TAG, "Refreshing Fitbit token from saved state")
                // AppAuth refreshes an expired access token with the refresh token before running
                // this block.
                authState.performActionWithFreshTokens(service) { accessToken, idToken, ex ->
                    if (ex != null || accessToken == null) {
                        if (ex != null) {
                            AppAnalytics.trackEvent("fetchFitbitSteps", ex.localizedMessage)
                            Log.e(TAG, ex.localizedMessage ?: "Exception fetching steps")
                        }

                        if (accessToken == null) {
                            AppAnalytics.trackEvent("fetchFitbitSteps", "NULL access token")
                            Log.e(TAG, "NULL Access Token")
                            authorizeFitbit(context)
                        }
                        completion(false)
                    } else {
                        // The user id is read from the extra parameters of the last token
                        // response.
                        val savedUserId = authState.lastTokenResponse?.additionalParameters?.get("user_id")
                        if (savedUserId == null) {
                            AppAnalytics.trackEvent("fetchFitbitSteps", "savedUserId is NULL")
                            Log.e(TAG, "Exception: savedUserId is NULL in authState")
                            completion(false)
                        } else {
                            Log.i(TAG, "UserId: $savedUserId")
                            Log.i(TAG, "Refresh Token present: ${authState.refreshToken != null}")
                            Log.i(TAG, "AccessToken received")

                            Log.i(TAG, "Saving updated state after performActionWithFreshTokens")
                            // Saving here persists any tokens just refreshed, so the next fetch
                            // starts from them rather than from outdated stored state.
                            PreferenceService.saveFitbitAuthState(authState)

                            AppAnalytics.trackEvent("fetchFitbitSteps", "Have tokens, running query")
                            // The completion callback is passed on, so the caller learns the
                            // query's outcome from NetworkService.
                            NetworkService.queryFitbit(accessToken, savedUserId, completion)
                        }
                    }
                }
            }
        }
    }
}
