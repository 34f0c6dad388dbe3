/*
 * A WorkManager worker whose doWork only writes a debug log line and reports success, so the work
 * is never retried or marked failed.
 */
package com.talvotra

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters

class FirebaseMessageWorker(appContext: Context, workerParams: WorkerParameters):
    Worker(appContext, workerParams) {

    override fun doWork(): Result {

        Log.d(TAG, "Performing long running task in scheduled job")

        return Result.success()
    }

    companion object {
        private val TAG = "CARROT-FirebaseMessageWorker"
    }

}
