// Stand-in for Google Fit's history read response (play-services-fitness is not served here):
// one bucket per period of the requested range, each with one data set per requested aggregate,
// holding the steps recorded in that period.
package com.google.android.gms.fitness.result

import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.Bucket
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.request.DataReadRequest

class DataReadResponse internal constructor(val buckets: List<Bucket>, val dataSets: List<DataSet>) {
    internal companion object {
        fun answer(request: DataReadRequest): DataReadResponse {
            val recorded = synchronized(Fitness.recordedSteps) { ArrayList(Fitness.recordedSteps) }
            fun stepsBetween(from: Long, until: Long) = recorded.filter { it.first in from until until }.sumOf { it.second }
            fun dataSets(from: Long, until: Long) = request.aggregates.map {
                DataSet(listOf(DataPoint(DataType.AGGREGATE_STEP_COUNT_DELTA, from, stepsBetween(from, until))))
            }
            if (request.bucketMillis <= 0) {
                return DataReadResponse(emptyList(), dataSets(request.startMillis, request.endMillis + 1))
            }
            val buckets = ArrayList<Bucket>()
            var start = request.startMillis
            while (start <= request.endMillis) {
                val end = minOf(start + request.bucketMillis, request.endMillis + 1)
                buckets.add(Bucket(dataSets(start, end)))
                start = end
            }
            return DataReadResponse(buckets, emptyList())
        }
    }
}
