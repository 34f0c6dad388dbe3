package com.talvotra.models

/**
 * One day of POST user/steps: the date as yyyy-MM-dd, its steps and its step goal.
 */
class CarrotStepSample {
    var date: String = ""
    var steps: Int = 0
    var stepGoal: Int = 0

    fun copyFrom(sample: ActivitySample) {
        date = sample.date.toString()
        steps = sample.steps
        stepGoal = sample.stepGoal
    }
}
