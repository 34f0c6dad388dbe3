// Stand-in for Google Fit's data types (play-services-fitness is not served here).
package com.google.android.gms.fitness.data

import java.util.concurrent.TimeUnit

class Field internal constructor(val name: String)

class DataType internal constructor(val name: String, internal val readScope: String, val fields: List<Field>) {
    companion object {
        private const val ACTIVITY_READ = "https://www.googleapis.com/auth/fitness.activity.read"
        internal val FIELD_STEPS = Field("steps")

        @JvmField
        val TYPE_STEP_COUNT_DELTA = DataType("com.google.step_count.delta", ACTIVITY_READ, listOf(FIELD_STEPS))

        @JvmField
        val AGGREGATE_STEP_COUNT_DELTA = DataType("com.google.step_count.delta", ACTIVITY_READ, listOf(FIELD_STEPS))
    }
}

/** Equal when built with the same settings. */
data class DataSource(
    val dataType: DataType?,
    val type: Int,
    val streamName: String,
    val appPackageName: String?
) {
    class Builder {
        private var dataType: DataType? = null
        private var type = 0
        private var streamName = ""
        private var appPackageName: String? = null

        fun setDataType(dataType: DataType) = apply { this.dataType = dataType }
        fun setType(type: Int) = apply { this.type = type }
        fun setStreamName(streamName: String) = apply { this.streamName = streamName }
        fun setAppPackageName(packageName: String) = apply { appPackageName = packageName }
        fun build() = DataSource(dataType, type, streamName, appPackageName)
    }

    companion object {
        const val TYPE_DERIVED = 1
    }
}

class Value internal constructor(private val value: Int) {
    fun asInt() = value
}

class DataPoint internal constructor(val dataType: DataType, private val startMillis: Long, private val steps: Int) {
    fun getStartTime(timeUnit: TimeUnit) = timeUnit.convert(startMillis, TimeUnit.MILLISECONDS)

    /**
     * Any field other than steps gives 0 here, where Google Fit throws IllegalArgumentException
     * for a field outside the data point's type.
     */
    fun getValue(field: Field) = Value(if (field.name == DataType.FIELD_STEPS.name) steps else 0)
}

class DataSet internal constructor(val dataPoints: List<DataPoint>)

class Bucket internal constructor(val dataSets: List<DataSet>)

class Subscription internal constructor(val dataType: DataType?, val dataSource: DataSource?)
