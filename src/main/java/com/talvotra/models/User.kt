/*
 * User account values, with point totals formatted through a fresh default-locale NumberFormat
 * with grouping on each call.
 */
package com.talvotra.models

class User {
    var userId: Int = 0
    var wellness: WellnessProgram? = null
    var wellnessUrl: String? = null
    var rewardPoints: Int = 0
    var goalPoints: Int = 0

    /**
     * For example, 12345 points become "12,345" in a locale that groups digits with commas.
     */
    fun formattedRewardPoints(): String {
        val format = java.text.NumberFormat.getInstance()
        format.isGroupingUsed = true
        return format.format(rewardPoints)
    }

    fun formattedGoalPoints(): String {
        val format = java.text.NumberFormat.getInstance()
        format.isGroupingUsed = true
        return format.format(goalPoints)
    }

}
