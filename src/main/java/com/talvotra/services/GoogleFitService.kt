/*
 * Reads daily step totals from Google Fit, hands each day's count to Calculator, and keeps
 * recording subscriptions for step data. fetchStepData runs the permission check first. That check
 * either starts an OAuth or activity-recognition request and stops, or lets a background thread
 * run a day-bucketed history read whose data sets all pass through saveFitDataSet before
 * completion reports success. subscribeGoogleFitData works on its own: it lists the current
 * recording subscriptions and subscribes only to the step sources not yet present. The lazily
 * built fitnessOptions carry the one read scope used by the account lookup, the permission check
 * and the request.
 */
package com.talvotra.services

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import com.talvotra.MainActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.RecordingClient
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.request.DataReadRequest

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.concurrent.TimeUnit

object GoogleFitService {
    private val TAG = "CARROT-GoogleFit"
    /**
     * Passed to GoogleSignIn.requestPermissions so the Activity can match the OAuth result to this
     * request.
     */
    val PERMISSIONS_REQUEST_CODE = 1292

    /**
     * Built on first use and then shared, so the check and the request always name the same scope.
     */
    private val fitnessOptions: FitnessOptions by lazy {
        FitnessOptions.builder()
            .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .build()
    }

    private fun getGoogleAccount(activity: Activity): GoogleSignInAccount {
        return GoogleSignIn.getAccountForExtension(activity, fitnessOptions)
    }

    private fun oAuthPermissionsApproved(activity: Activity): Boolean {
        return GoogleSignIn.hasPermissions(getGoogleAccount(activity), fitnessOptions)
    }

    // Requests any missing permissions; once granted, reads the last 90 days of steps on a background thread
    fun fetchStepData(activity: Activity, completion: (Boolean) -> Unit) {
        Log.i(TAG, "fetchStepData called")
        // When this is false a request has been started and completion is not called here, so
        // fetchStepData has to run again once the grant arrives.
        if (checkGoogleFitPermissions(activity)) {
            Log.i(TAG, "fetchStepData permissions approved, calling queryGoogleFit")
            Thread { queryGoogleFit(activity, 90, completion) }.start()
        } else {
            // checkGoogleFitPermissions will request permissions. Callback needs to be routed through the Activity though.
            // Nothing more to do here; do not callback.
        }
    }

    private fun queryGoogleFit(activity: Activity, days: Int, completion: (Boolean) -> Unit) {
        // If today is day D with days = 90, the range runs from midnight of D minus 90 to the last
        // millisecond of D, which is 91 whole days.
        val endDate = LocalDate.now(ZoneId.systemDefault()).plusDays(1L)
        val startDate = LocalDate.now(ZoneId.systemDefault()).minusDays(days.toLong())
        val endLdt = LocalDateTime.of(endDate, LocalTime.MIDNIGHT)
        val startLdt = LocalDateTime.of(startDate, LocalTime.MIDNIGHT)
        // Set the upper bound exclusive
        val endTimestamp = endLdt.atZone(ZoneId.systemDefault()).toEpochSecond() * 1000 - 1L
        val startTimestamp = startLdt.atZone(ZoneId.systemDefault()).toEpochSecond() * 1000L
        Log.i(TAG, "Query Google Fit with date range: $startLdt - $endLdt")

        // Aggregates both the estimated stream and the plain step delta type, so one day bucket
        // can hold a data set for each.
        val ESTIMATED_STEP_DELTAS = customDataSource()
        val request = DataReadRequest.Builder()
            .aggregate(ESTIMATED_STEP_DELTAS)
            .aggregate(DataType.AGGREGATE_STEP_COUNT_DELTA)
            .bucketByTime(1, TimeUnit.DAYS)
            .enableServerQueries()
            .setTimeRange(startTimestamp, endTimestamp, TimeUnit.MILLISECONDS)
            .build()

        // Uses the last signed-in account, not getGoogleAccount, so with no sign-in the read fails
        // at once with false.
        val account = GoogleSignIn.getLastSignedInAccount(activity)
        if (account == null) {
            Log.d(TAG, "Missing signed-in google account")
            completion(false)
        } else {
            Fitness.getHistoryClient(activity, account).readData(request)
                .addOnSuccessListener { response ->
                    Log.i(TAG, "Google Fit onCompleteListener success")
                    // Bucketed results arrive in buckets. The flat dataSets are read only when no
                    // bucket came back.
                    if (response.buckets.isNotEmpty()) {
                        for (bucket in response.buckets) {
                            for (dataSet in bucket.dataSets) {
                                saveFitDataSet(dataSet)
                            }
                        }
                    } else if (response.dataSets.isNotEmpty()) {
                        for (dataSet in response.dataSets) {
                            saveFitDataSet(dataSet)
                        }
                    }

                    // Reports true even when no data point was saved.
                    completion(true)
                }
                .addOnFailureListener { it ->
                    Log.e(TAG, it.localizedMessage ?: "Google Fit onFailure")
                    completion(false)
                }
        }
    }

    /**
     * Returns true only when OAuth is granted and, on Android Q or later, activity recognition is
     * granted too. Otherwise it starts one request and returns false.
     */
    private fun checkGoogleFitPermissions(activity: Activity): Boolean {
        if (!oAuthPermissionsApproved(activity)) {
            GoogleSignIn.requestPermissions(activity,
                PERMISSIONS_REQUEST_CODE,
                getGoogleAccount(activity), fitnessOptions)
        } else {
            // Need to check tracking states as well on Android Q
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                !(activity.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED)) {
                // This uses FIT_PERMISSION_CODE, not PERMISSIONS_REQUEST_CODE, so the Activity can
                // tell this result apart from the OAuth result.
                activity.requestPermissions(arrayOf(Manifest.permission.ACTIVITY_RECOGNITION), MainActivity.FIT_PERMISSION_CODE)
                // Active recognition request permissions flow will handle
            } else {
                return true
            }
        }

        return false
    }

    /**
     * Passes each point's day and step count to Calculator with the "Google Fit" label. It returns
     * the last pair as text, and with no points both parts print as null.
     */
    private fun saveFitDataSet(dataSet: DataSet): String {
        Log.i(TAG, "Save fit data set given ${dataSet.dataPoints.size} points to save")
        var lastDate: LocalDate? = null
        var lastCount: Int? = null
        for (dp in dataSet.dataPoints) {
            // The point's start time is the local midnight that begins its day, so the day is read in
            // the device's time zone.
            val date = Instant.ofEpochMilli(dp.getStartTime(TimeUnit.MILLISECONDS)).atZone(ZoneId.systemDefault()).toLocalDate()
            for (field in dp.dataType.fields) {
                // Only fields named "steps" are counted. If a point had several such fields, each
                // one would call updateSteps.
                if (field.name == "steps") {
                    Log.d(TAG, "====== $date : ${dp.getValue(field).asInt()}")
                    Calculator.updateSteps(date, dp.getValue(field).asInt(), "Google Fit")
                    lastCount = dp.getValue(field).asInt()
                    lastDate = date
                }
            }
        }
        // Returns the last date and count as text. The steps above are the ones that reach
        // Calculator.
        return "$lastDate : $lastCount"
    }

    // Derived step-delta stream estimated by Google Play services
    private fun customDataSource(): DataSource {
        // Builds a new instance on each call, so the subscription check compares it to listed
        // sources by equality, not identity.
        return DataSource.Builder()
            .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
            .setType(DataSource.TYPE_DERIVED)
            .setStreamName("estimated_steps")
            .setAppPackageName("com.google.android.gms")
            .build()
    }

    fun subscribeGoogleFitData(activity: Activity) {
        Log.i(TAG, "subscribeGoogleFitData")
        val account = GoogleSignIn.getLastSignedInAccount(activity)
        if (account == null) {
            Log.d(TAG, "Missing signed-in google account")
        } else {
            // Set only inside the success listener below, and read there after the loop has
            // finished.
            var subscribedAggregate = false
            var subscribedTypeStepCountDelta = false
            var subscribedCustomDataSource = false

            val recordingClient = Fitness.getRecordingClient(activity, account)
            // Subscriptions are made only after the listing succeeds, because no failure listener
            // is attached.
            recordingClient.listSubscriptions().addOnSuccessListener { fitnessDataSources ->
                for (dataSource in fitnessDataSources) {
                    if (dataSource.dataType == DataType.AGGREGATE_STEP_COUNT_DELTA) subscribedAggregate = true
                    if (dataSource.dataType == DataType.TYPE_STEP_COUNT_DELTA) subscribedTypeStepCountDelta = true
                    // Matches by the whole data source, not just its type, so this flag tells the
                    // estimated stream apart from other step delta sources.
                    if (dataSource.dataSource == customDataSource()) subscribedCustomDataSource = true
                }

                if (subscribedCustomDataSource) {
                    Log.i(TAG, "Already subscribed to ESTIMATED_STEP_DELTAS")
                } else {
                    subscribeEstimatedStepDeltas(recordingClient)
                }

                if (subscribedAggregate) {
                    Log.i(TAG, "Already subscribed to AGGREGATE_STEP_COUNT_DELTA")
                } else {
                    subscribeAggregateStepCountDelta(recordingClient)
                }

                if (subscribedTypeStepCountDelta) {
                    Log.i(TAG, "Already subscribed to TYPE_STEP_COUNT_DELTA")
                } else {
                    subscribeTypeStepCountDelta(recordingClient)
                }
            }
        }
    }

    /**
     * Each subscribe helper only logs its outcome and reports nothing back to the caller.
     */
    private fun subscribeEstimatedStepDeltas(recordingClient: RecordingClient) {
        recordingClient.subscribe(customDataSource())
            .addOnSuccessListener {
                Log.i(TAG, "FIT SUBSCRIBE: Successfully subscribed to custom data source ESTIMATED_STEP_DELTAS")
            }
            .addOnFailureListener {
                Log.e(TAG, "FIT SUBSCRIBE ESTIMATED_STEP_DELTAS " + it.localizedMessage)
            }
    }
    private fun subscribeAggregateStepCountDelta(recordingClient: RecordingClient) {
        recordingClient.subscribe(DataType.AGGREGATE_STEP_COUNT_DELTA)
            .addOnSuccessListener {
                Log.i(TAG, "FIT SUBSCRIBE: Successfully subscribed to AGGREGATE_STEP_COUNT_DELTA ")
            }
            .addOnFailureListener {
                Log.e(TAG, "FIT SUBSCRIBE AGGREGATE_STEP_COUNT_DELTA " + it.localizedMessage)
            }
    }
    private fun subscribeTypeStepCountDelta(recordingClient: RecordingClient) {
        recordingClient.subscribe(DataType.TYPE_STEP_COUNT_DELTA)
            .addOnSuccessListener {
                Log.i(TAG, "FIT SUBSCRIBE: Successfully subscribed to TYPE_STEP_COUNT_DELTA ")
            }
            .addOnFailureListener {
                Log.e(TAG, "FIT SUBSCRIBE TYPE_STEP_COUNT_DELTA " + it.localizedMessage)
            }
    }
}
