/*
 * Device and history fields for a user's profile, with device details read from Build and
 * lastUpdated set at creation.
 */
package com.talvotra.models

import java.time.Instant
import java.util.Date

class FirebaseUserProfile() {
    var activityHistory: List<ActivitySample>? = null
    var deviceType: String = "Android"
    var deviceBrand: String? = android.os.Build.BRAND
    var deviceModel: String? = android.os.Build.MODEL
    var osVersion: String? = android.os.Build.VERSION.RELEASE
    var lastUpdated: Date? = Date.from(Instant.now())
}
