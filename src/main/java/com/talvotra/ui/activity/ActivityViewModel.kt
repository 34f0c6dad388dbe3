/*
 * Keeps the activity screen's state in LiveData and refreshes step data in the background.
 * fetchStepData starts a thread that runs a chain of callbacks: Calculator setup from Firebase,
 * then Google Fit, then Fitbit, then a 30-day step goal calculation. The results are posted to
 * activityData and stepGoal on the UI thread. When a Firebase user is signed in, the steps are
 * also sent through NetworkService and a broadcast follows. The Google Fit flag mirrors
 * PreferenceService and is kept in step by updateDataSourceFlags and enableGoogleFit.
 */
package com.talvotra.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talvotra.models.ActivitySample
import com.talvotra.services.Calculator
import com.talvotra.services.FitbitService
import com.talvotra.services.GoogleFitService
import com.talvotra.services.NetworkService
import com.talvotra.services.PreferenceService
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase

class ActivityViewModel : ViewModel() {
    val TAG = "CARROT-ActivityViewModel"

    private val _text = MutableLiveData<String>().apply {
        value = "This is the Activity Fragment"
    }
    val text: LiveData<String> = _text

    private val _activityPermissionAuthorized = MutableLiveData<Boolean>().apply {
        value = false
    }
    val activityPermissionAuthorized: MutableLiveData<Boolean> = _activityPermissionAuthorized

    private val _googleFitAuthorized = MutableLiveData<Boolean>().apply {
        // Read once when the view model is built, so later preference changes show up only after
        // updateDataSourceFlags or enableGoogleFit runs.
        value = PreferenceService.googleFitEnabled()
    }
    val googleFitAuthorized: MutableLiveData<Boolean> = _googleFitAuthorized

    private val _activityData = MutableLiveData<ArrayList<ActivitySample>>().apply {
        value = ArrayList()
    }
    val activityData : MutableLiveData<ArrayList<ActivitySample>> = _activityData

    private val _stepGoal = MutableLiveData<Int>().apply {
        value = 0
    }
    val stepGoal: MutableLiveData<Int> = _stepGoal

    fun updateDataSourceFlags() {
        // Assigning value on LiveData must happen on the main thread, so callers should invoke
        // this from the UI.
        googleFitAuthorized.value = PreferenceService.googleFitEnabled()
    }

    fun enableGoogleFit(enable: Boolean) {
        // The preference is written before the LiveData changes, so observers that re-read
        // PreferenceService see the new value.
        PreferenceService.enableGoogleFit(enable)
        PreferenceService.setGoogleFitWarned(false)
        this.googleFitAuthorized.value = enable
    }

    fun fetchStepData(activity: Activity) {
        Log.i(TAG, "fetchStepData")

        // The thread keeps the callback chain off the caller, which is why the LiveData writes
        // further down are wrapped in runOnUiThread.
        val t = Thread {
            Log.d(TAG, "Initialize Calculator from Firebase if needed")
            // The init result res is ignored, and the Google Fit result is only logged, so each
            // later step runs whatever earlier steps report.
            Calculator.initWithFirebase { res ->
                this.fetchGoogleFitData(activity) { googleFitRes: Boolean ->
                    Log.d(TAG, ">>> fetchGoogleFitData returns " + googleFitRes)
                    this.fetchFitbitData(activity) {
                        fitbitRes: Boolean ->
                        Log.d(TAG, ">>> fetchFitBitData returns " + fitbitRes)

                        // Calculate the step goal from the last 30 days
                        Calculator.calculateStepGoal(30) { stepGoal, data ->
                            activity.runOnUiThread {
                                this.activityData.value = data
                                this.stepGoal.value = stepGoal
                            }

                            // logged in, so also send the data over the network
                            if (Firebase.auth.currentUser != null) {
                                // This runs on the calculator callback's thread, not inside
                                // runOnUiThread, and it does not wait for the UI update.
                                NetworkService.sendUserSteps {
                                    Log.d(TAG, "Response from sendUserSteps: " + it)

                                    // broadcast so the coin count gets refreshed
                                    val intent = Intent()
                                    intent.action = "com.talvotra.coinupdate"
                                    activity.sendBroadcast(intent)
                                }
                            }
                        }
                    }
                }
            }
        }
        t.start()
    }

    fun fetchGoogleFitData(activity: Activity, completion: (Boolean) -> Unit) {
        Log.i(TAG, "fetchGoogleFitData")

        // Checks the stored preference at call time, not the googleFitAuthorized LiveData.
        if (PreferenceService.googleFitEnabled()) {
            // The results will be returned asynchronously
            GoogleFitService.fetchStepData(activity) { res: Boolean -> completion(res) }
        } else {
            // When disabled, completion runs at once on the calling thread.
            completion(false)
        }
    }

    fun fetchFitbitData(context: Context, completion: (Boolean) -> Unit) {
        if (PreferenceService.hasFitbitAuth()) {
            FitbitService.fetchFitbitSteps(context) { fitbitRes: Boolean -> completion(fitbitRes) }
        } else {
            completion(false)
        }
    }
}
