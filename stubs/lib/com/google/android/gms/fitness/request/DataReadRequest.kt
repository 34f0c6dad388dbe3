// Stand-in for Google Fit's history read request (play-services-fitness is not served here).
package com.google.android.gms.fitness.request

import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import java.util.concurrent.TimeUnit

class DataReadRequest internal constructor(
    internal val aggregates: List<Any>,
    internal val bucketMillis: Long,
    internal val startMillis: Long,
    internal val endMillis: Long
) {
    class Builder {
        private val aggregates = ArrayList<Any>()
        private var bucketMillis = 0L
        private var startMillis = 0L
        private var endMillis = 0L

        fun aggregate(dataSource: DataSource) = apply { aggregates.add(dataSource) }
        fun aggregate(dataType: DataType) = apply { aggregates.add(dataType) }
        fun bucketByTime(duration: Int, timeUnit: TimeUnit) = apply { bucketMillis = timeUnit.toMillis(duration.toLong()) }

        /** The stand-in holds the whole history on the device, so there is no server to ask. */
        fun enableServerQueries() = this
        fun setTimeRange(start: Long, end: Long, timeUnit: TimeUnit) = apply {
            startMillis = timeUnit.toMillis(start)
            endMillis = timeUnit.toMillis(end)
        }
        fun build() = DataReadRequest(aggregates, bucketMillis, startMillis, endMillis)
    }
}
