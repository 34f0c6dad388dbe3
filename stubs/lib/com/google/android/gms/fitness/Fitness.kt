// Stand-in for Google Fit (play-services-fitness is not served here): the device's step recording
// and history, kept in memory. recordSteps plays the phone's sensors; reads are computed from what
// was recorded, and subscriptions are remembered.
package com.google.android.gms.fitness

import android.app.Activity
import android.os.Bundle
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Subscription
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.tasks.Task
import java.util.Collections
import standin.completeLater

object Fitness {
    internal val recordedSteps: MutableList<Pair<Long, Int>> = Collections.synchronizedList(ArrayList())
    internal val subscriptions: MutableList<Subscription> = Collections.synchronizedList(ArrayList())

    /** Stand-in only: the device's sensors count steps at the given time (epoch milliseconds). */
    @JvmStatic
    fun recordSteps(timeMillis: Long, steps: Int) {
        recordedSteps.add(Pair(timeMillis, steps))
    }

    @JvmStatic
    fun getHistoryClient(activity: Activity, account: GoogleSignInAccount) = HistoryClient()

    @JvmStatic
    fun getRecordingClient(activity: Activity, account: GoogleSignInAccount) = RecordingClient()
}

class HistoryClient internal constructor() {
    fun readData(request: DataReadRequest): Task<DataReadResponse> = completeLater { DataReadResponse.answer(request) }
}

class RecordingClient internal constructor() {
    fun listSubscriptions(): Task<List<Subscription>> = completeLater { ArrayList(Fitness.subscriptions) }

    fun subscribe(dataSource: DataSource): Task<Void?> = completeLater {
        Fitness.subscriptions.add(Subscription(dataSource.dataType, dataSource))
        null
    }

    fun subscribe(dataType: DataType): Task<Void?> = completeLater {
        Fitness.subscriptions.add(Subscription(dataType, null))
        null
    }
}

/** Google sign-in options that ask for reading the requested data types. */
class FitnessOptions private constructor(private val dataTypes: List<DataType>) : GoogleSignInOptionsExtension {
    override fun getExtensionType() = GoogleSignInOptionsExtension.FITNESS

    override fun toBundle() = Bundle()

    override fun getImpliedScopes() = dataTypes.map { Scope(it.readScope) }.distinct()

    class Builder internal constructor() {
        private val dataTypes = ArrayList<DataType>()

        fun addDataType(dataType: DataType, access: Int) = apply { dataTypes.add(dataType) }
        fun build() = FitnessOptions(dataTypes)
    }

    companion object {
        const val ACCESS_READ = 0

        @JvmStatic
        fun builder() = Builder()
    }
}
