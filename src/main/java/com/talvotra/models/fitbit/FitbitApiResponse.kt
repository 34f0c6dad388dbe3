/*
 * Maps JSON key activities-tracker-steps to a nullable list of step entries.
 */
package com.talvotra.models.fitbit

import com.google.gson.annotations.SerializedName

class FitbitApiResponse {
    @SerializedName("activities-tracker-steps")
    var steps: ArrayList<FitbitTrackerStep>? = null
}
