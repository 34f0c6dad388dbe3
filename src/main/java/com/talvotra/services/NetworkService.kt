/*
 * Wraps HTTP calls to the app's backend and to the Fitbit Web API in one singleton that shares a
 * lazily built OkHttp client. Every backend call first gets a freshly refreshed Firebase ID token
 * through firebaseJwt, builds its URL from that token with endpointFor, sends the token as a
 * Bearer header and enqueues the request asynchronously. Results return through completion
 * callbacks: typed response objects for the three reads, an HTTP status or negative sentinel for
 * the step upload, a Boolean for Fitbit, and nothing for push token updates. Fitbit data flows
 * into Calculator, while PreferenceService supplies and records the user id, step-history flag and
 * push token.
 */
package com.talvotra.services

import android.util.Log
import com.auth0.android.jwt.JWT
import com.talvotra.models.CarrotStepUpdatePayload
import com.talvotra.models.PushTokenUpdate
import com.talvotra.models.TabContent
import com.talvotra.models.TabHeader
import com.talvotra.models.User
import com.talvotra.models.apiresponse.TabContentResponse
import com.talvotra.models.apiresponse.TabHeadersResponse
import com.talvotra.models.apiresponse.UserResponse
import com.talvotra.models.fitbit.FitbitApiResponse
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import java.io.IOException
import java.util.logging.Level
import java.util.logging.Logger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

object NetworkService {

    /**
     * Built on first access and then reused by every request here, so all calls share one
     * connection pool and dispatcher; callbacks from enqueue run on OkHttp worker threads, not the
     * main thread.
     */
    val okClient: OkHttpClient by lazy { OkHttpClient() }

    // The Fitbit Web API's base address; runs and tests point it at a stand-in.
    var fitbitApiUrl = "https://api.fitbit.com"

    /**
     * Chooses the path that endpointFor appends to the backend base URL.
     */
    enum class Api { UserInfo, ActivityTabList, ActivityTabDetail, SendActivity, PutDevice }
    private const val TAG = "CARROT-NetworkService"

    /**
     * Decodes the token's payload without contacting any server, takes the base URL from its claim
     * or falls back to the default, and joins it to the path for the given Api with a single
     * slash.
     */
    private fun endpointFor(token: String, api: Api): String {
        // raise the OkHttp logging level
        Logger.getLogger(OkHttpClient.javaClass.name).level = Level.FINE

        // the backend base URL comes from the token's "api_url" claim
        val apiUrl = JWT(token).claims["api_url"]?.asString() ?: "https://api.backend.example/api"
        // ActivityTabDetail yields a template rather than a finished URL: "<base>/Views/%d"
        // becomes "<base>/Views/12" only after getTabContent formats it with tabId 12.
        val endpoint = when (api) {
            Api.UserInfo -> "user"
            Api.ActivityTabList -> "Views"
            Api.ActivityTabDetail -> "Views/%d"
            Api.SendActivity -> "user/steps"
            Api.PutDevice -> "user/device"
        }
        return "$apiUrl/$endpoint"
    }

    /**
     * Delivers a Firebase ID token, or null, to completion; every backend method relies on it and
     * maps null to its own failure result.
     */
    private fun firebaseJwt(completion: (String?) -> Unit) {
        Log.i("CARROT-Firebase", "fetch Firebase Token")
        // With no signed-in user, completion runs synchronously on the caller's thread before any
        // network work happens.
        if (Firebase.auth.currentUser == null) {
            Log.i("CARROT-Firebase", "fetch Firebase Token - currentUser is null")
            completion(null)
            return
        }

        // Passing true forces a token refresh on each call, so each backend request costs an extra
        // round trip but never sends an expired token.
        Firebase.auth.currentUser
            ?.getIdToken(true)
            ?.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val token = task.result.token
                    Log.i("CARROT-Firebase", "Firebase getIdToken succeeded.")
                    completion(token)
                } else {
                    Log.i("CARROT-Firebase", "Firebase getIdToken task.isSuccessful false.")
                    completion(null)
                }
            }
            ?.addOnFailureListener {
                // Only logs; completion still receives null from the complete listener, which
                // fires for failed tasks as well.
                Log.i("CARROT-Firebase", "Firebase getIdToken exception: ${it.message}.")
            }
    }

    /**
     * Loads the signed-in user's profile and, as a side effect, stores the user id in preferences.
     */
    fun getUser(completion: (UserResponse) -> Unit) {
        firebaseJwt { token ->
            if (token == null) return@firebaseJwt completion(UserResponse().apply {
                apiSuccess = false
                errorMessage = "Connection Error"
            })
            Log.d(TAG, ":::: FB: token received")

            // endpointFor runs outside the try below, so only errors from building or queuing the
            // request itself are caught there; network errors arrive through onFailure.
            val request = Request.Builder().url(endpointFor(token, Api.UserInfo)).addHeader("Authorization", "Bearer $token").get().build()
            try {
                okClient.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        completion(UserResponse().apply {
                            apiSuccess = false
                            errorMessage = e.localizedMessage ?: ""
                        })
                    }

                    // The body is parsed whatever the status code is, so callers must check
                    // httpStatusCode to tell an error page from real data.
                    override fun onResponse(call: Call, response: Response) {
                        try {
                            completion(UserResponse().apply {
                                httpStatusCode = response.code
                                // Persisting the id happens inside the same apply block, so any
                                // exception from parsing or from saving is caught below and
                                // reported as a failure with no error message.
                                data = Gson().fromJson(response.body?.string(), User::class.java)
                                // save carrotId to preferences
                                PreferenceService.saveCarrotId(data.userId)
                            })
                        } catch (e: Exception) {
                            completion(UserResponse().apply{ apiSuccess = false })
                        }
                        // Closing after the body has been read to a string releases the connection
                        // back to the shared pool.
                        response.close()
                    }
                })
            } catch (e: Exception) {
                completion(UserResponse().apply {
                    apiSuccess = false
                    errorMessage = e.localizedMessage ?: "Unknown error"
                })
            }
        }
    }

    /**
     * Fetches the list of activity tab headers, following the same token, request and parse steps
     * as getUser.
     */
    fun getTabHeaders(completion: (TabHeadersResponse) -> Unit) {
        firebaseJwt { token ->
            token ?: return@firebaseJwt completion(TabHeadersResponse().apply {
                apiSuccess = false
                errorMessage = "Connection Error"
            })
            val request = Request.Builder().url(endpointFor(token, Api.ActivityTabList)).addHeader("Authorization", "Bearer $token").get().build()

            try {
                okClient.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        completion(TabHeadersResponse().apply {
                            apiSuccess = false
                            errorMessage = e.localizedMessage ?: ""
                        })
                    }

                    override fun onResponse(call: Call, response: Response) {
                        try {
                            completion(TabHeadersResponse().apply {
                                httpStatusCode = response.code
                                // Gson returns null for a null body, which makes toList throw; the
                                // catch below turns that into a failure carrying the exception's
                                // message, while an empty JSON array gives an empty list.
                                data = Gson().fromJson(response.body?.string(), Array<TabHeader>::class.java).toList()
                            })
                        } catch (e: Exception) {
                            completion(TabHeadersResponse().apply {
                                apiSuccess = false
                                errorMessage = e.localizedMessage ?: "Unknown error"
                            })
                        }
                        response.close()
                    }
                })
            } catch (e: Exception) {
                completion(TabHeadersResponse().apply {
                    apiSuccess = false
                    errorMessage = e.localizedMessage ?: "Unknown error"
                })
            }
        }
    }

    /**
     * Fetches one tab's content by id, using the template path from endpointFor.
     */
    fun getTabContent(tabId: Int, completion: (TabContentResponse) -> Unit) {
        firebaseJwt { token ->
            token ?: return@firebaseJwt completion(TabContentResponse().apply {
                apiSuccess = false
                errorMessage = "Connection Error"
            })
            // The format fills the %d in the template with tabId.
            val url = String.format(endpointFor(token, Api.ActivityTabDetail), tabId)

            val request = Request.Builder().url(url).addHeader("Authorization", "Bearer $token").get().build()

            try {
                okClient.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        completion(TabContentResponse().apply {
                            apiSuccess = false
                            errorMessage = e.localizedMessage ?: ""
                        })
                    }

                    override fun onResponse(call: Call, response: Response) {
                        try {
                            completion(TabContentResponse().apply {
                                httpStatusCode = response.code
                                data = Gson().fromJson(response.body?.string(), TabContent::class.java)
                            })
                        } catch (e: Exception) {
                            completion(TabContentResponse().apply{ apiSuccess = false })
                        }
                        response.close()
                    }
                })
            } catch (e: Exception) {
                completion(TabContentResponse().apply {
                    apiSuccess = false
                    errorMessage = e.localizedMessage ?: "Unknown error"
                })
            }
        }
    }

    /**
     * Pulls step counts from Fitbit using a caller-supplied OAuth bearer token, writes each day
     * into Calculator, and reports true once parsing and storing finish.
     */
    fun queryFitbit(bearerToken:String, userId:String, completion: (Boolean) -> Unit) {
        // Requests a daily steps series covering three months and ending today.
        val url = "$fitbitApiUrl/1/user/$userId/activities/tracker/steps/date/today/3m.json"

        val request = Request.Builder().url(url).addHeader("Authorization", "Bearer $bearerToken").get().build()

        try {
            Log.i("CARROT-Fitbit", "Calling GET $url")
            okClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.e("CARROT-Fitbit", "Query FitBit failed: $e")
                    AppAnalytics.trackEvent("Fitbit Query", e.localizedMessage)
                    completion(false)
                }
                override fun onResponse(call: Call, response: Response) {
                    Log.i("CARROT-Fitbit", "Query FitBit response: $response")
                    // The body is read fully into memory before the response is closed, so parsing
                    // below does not depend on the open connection.
                    val body = response.body?.string()
                    response.close()
                    if (body == null) {
                        Log.e("CARROT-Fitbit", "Fitbit Response body was null!")
                    }
                    body?.let {
                        Log.i("CARROT-Fitbit", "Fitbit Response body ${body.length} bytes")
                        try {
                            val data = Gson().fromJson(body, FitbitApiResponse::class.java)
                            // When the parsed response has no steps field, nothing more happens on
                            // this path.
                            data.steps?.let {
                                Log.i("CARROT-Fitbit", "Fitbit Response has ${it.size} days of data")
                                AppAnalytics.trackEvent("Fitbit Query", "Fetched ${it.size} days")
                                // Each day is passed to Calculator tagged with the "FitBit" source
                                // label, in the order Fitbit returned them.
                                it.forEach {
                                    Calculator.updateSteps(it.localDate(), it.steps(), "FitBit")
                                }
                                // An empty list makes last() throw, which the catch turns into
                                // completion(false) after an analytics event.
                                val last = it.last()
                                Log.i("CARROT-Fitbit", "Last Entry: ${last.localDate()} ${last.steps()}")
                                completion.invoke(true)
                            }
                        }
                        catch (e: Exception) {
                            AppAnalytics.trackEvent("Fitbit Query", e.localizedMessage)
                            Log.e("CARROT-Fitbit", "FitBit Parse exception: $e")
                            completion.invoke(false)
                        }
                    }
                }
            })
        } catch (e: Exception) {
            Log.e("CARROT-Fitbit", "FitBit API call exception: $e")
            completion(false)
        }
    }

    /**
     * Uploads recent step history and reports the HTTP status code, or 401 when no Firebase token
     * is available, -1 for a network failure and -2 for an exception while queuing.
     */
    fun sendUserSteps(completion: (Int) -> Unit) {
        // The first upload sends 90 days; once any upload succeeds the flag is set, and later
        // calls send only 7 days.
        val days = if (PreferenceService.hasSentFullStepHistory()) 7 else 90
        // The upload runs inside Calculator's history callback, so the token fetch and request
        // start only after the history is ready.
        return Calculator.historyUntilToday(days) {
            val payload = CarrotStepUpdatePayload().apply { this.copyFrom(it) }
            val data = Gson().toJson(payload)
            val body = data.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

            firebaseJwt { token ->
                token ?: return@firebaseJwt completion(401)

                // The JSON body is built before the token is fetched, so a missing token discards
                // the prepared payload and reports 401.
                val request = Request.Builder().url(endpointFor(token, Api.SendActivity)).addHeader("Authorization", "Bearer $token").post(body).build()
                try {
                    okClient.newCall(request).enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            AppAnalytics.trackEvent("sendUserSteps", e.localizedMessage)
                            completion(-1)
                        }

                        override fun onResponse(call: Call, response: Response) {
                            // Any 2xx status counts as success and flips the full-history flag
                            // used on the next call.
                            if (response.code in 200..299) {
                                AppAnalytics.trackEvent("sendUserSteps", "Success")
                                PreferenceService.updateSentFullStepHistory(true)
                            } else {
                                AppAnalytics.trackEvent("sendUserSteps", "Response: ${response.code}")
                            }
                            // The status code is read after close; it remains on the response
                            // object, so completion still receives it.
                            response.close()
                            completion(response.code)
                        }
                    })
                } catch (e: Exception) {
                    AppAnalytics.trackEvent("sendUserSteps", e.localizedMessage)
                    completion(-2)
                }
            }
        }
    }

    /**
     * Resends the push token stored in preferences; with none stored it does nothing.
     */
    fun updatePushToken() {
        Log.i(TAG, "updatePushToken()")
        val pushToken = PreferenceService.getPushToken()
        Log.i(TAG, "Token from preferences: $pushToken")
        pushToken?.let {
            Log.i(TAG, "Updating push token with $it")
            return updatePushToken(it)
        }
    }

    /**
     * Stores the new token and registers it with the backend as an Android device through a PUT
     * request.
     */
    fun updatePushToken(newToken: String) {
        Log.i(TAG, "updatePushToken called with: $newToken")
        // Saved before any network call, so the stored token changes even when the request later
        // fails, and nothing here retries.
        PreferenceService.setPushToken(newToken)

        val data = Gson().toJson(PushTokenUpdate().apply {
            type = "Android"
            pushToken = newToken
        })
        val body = data.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        firebaseJwt { token ->
            if (token != null) {
                Log.i(TAG, "Have JWT Token")
                val request = Request.Builder().url(endpointFor(token, Api.PutDevice))
                    .addHeader("Authorization", "Bearer $token")
                    .put(body)
                    .build()
                try {
                    okClient.newCall(request).enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            AppAnalytics.trackEvent("updatePushToken", e.localizedMessage)
                            Log.i(TAG, e.localizedMessage ?: "NULL ERROR MESSAGE")
                        }

                        override fun onResponse(call: Call, response: Response) {
                            // Only status 200 counts as success here, unlike the 2xx range
                            // accepted by sendUserSteps.
                            if (response.code == 200) {
                                AppAnalytics.trackEvent("updatePushToken", "Success")
                                Log.i(TAG, "updatePushToken Success ${response.code}")
                            } else {
                                AppAnalytics.trackEvent("updatePushToken", "Response: ${response.code}")
                                Log.i(TAG, "updatePushToken Failed ${response.code}")
                            }
                            response.close()
                        }
                    })
                } catch (e: Exception) {
                    AppAnalytics.trackEvent("updatePushToken", e.localizedMessage)
                    Log.i(TAG, "Send token exception ${e.localizedMessage}")
                }
            } else {
                Log.i(TAG, "JWT Token is NULL")
            }
        }
    }
}
