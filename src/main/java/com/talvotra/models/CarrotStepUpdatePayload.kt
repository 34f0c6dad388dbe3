/*
 * Builds an upload body by turning each ActivitySample into a CarrotStepSample, appending to steps
 * without clearing earlier entries.
 */
package com.talvotra.models

class CarrotStepUpdatePayload() {
    val steps: ArrayList<CarrotStepSample> = ArrayList()

    fun copyFrom(activitySamples: ArrayList<ActivitySample>) {
        for (step in activitySamples) {
            val sample = CarrotStepSample()
            sample.copyFrom(step)
            steps.add(sample)
        }
    }
}
