/*
 * One day's activity record, stored as a java.util.Date so Firestore can map it, with a LocalDate
 * view computed in the system zone.
 */
package com.talvotra.models

import com.google.firebase.firestore.Exclude
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import kotlin.math.roundToInt

class ActivitySample(var activityDate: Date) {
    constructor(): this(Date())
    /**
     * Uses midnight in the system zone, so date reads back the same LocalDate on the same device.
     */
    constructor(localDate: LocalDate): this(Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant()))

    var steps: Int = 0
    var sleep: Int = 0
    var stepGoal: Int = 0
    var average30Days: Double = 0.0
    var increase: Double = 0.0
    var dataSource: String? = null

    /**
     * Left out of Firestore mapping and recomputed from activityDate on each read.
     */
    @get:Exclude
    val date: LocalDate
        get() = activityDate.toInstant()
            .atZone(ZoneId.systemDefault())
            .toLocalDate()

    /**
     * Copies every field except activityDate, and a null argument leaves this sample unchanged.
     */
    fun copy(other: ActivitySample?) {
        if (other != null) {
            steps = other.steps
            sleep = other.sleep
            stepGoal = other.stepGoal
            average30Days = other.average30Days
            increase = other.increase
            dataSource = other.dataSource
        }
    }

    fun infoString(): String {
        return "${date}\t${steps}\t${average30Days.roundToInt()}\t${increase.roundToInt()}\t${stepGoal}"
    }
}
