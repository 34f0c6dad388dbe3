/*
 * Checks Calculator's rules by feeding updateSteps directly and reading the results through
 * callbacks. goals() fills 90 days and collects calculateStepGoal's history. The history tests
 * seed Firestore for a signed-in user, then compare the merged or saved samples. Each callback
 * result is awaited with waitUntil, since these calls may answer after they return.
 */
package com.talvotra

import com.google.firebase.firestore.FirebaseFirestore
import com.talvotra.models.ActivitySample
import com.talvotra.models.FirebaseUserProfile
import com.talvotra.services.Calculator
import java.time.LocalDate
import java.util.LinkedList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The step goal and history rules that the activity screens rest on. */
class CalculatorRulesTest : AppTest() {
    private fun day(daysAgo: Int): LocalDate = LocalDate.now().minusDays(daysAgo.toLong())

    /** The goal of each of the 90 days, from steps given by days ago (missing days have none). */
    private fun goals(steps: (Int) -> Int): List<Int> {
        // Clearing first keeps the days from an earlier goals() call from mixing with this one.
        resetCalculatorCache()
        // Every day gets a count, zeros included, so a zero from steps marks an empty day.
        for (daysAgo in 0 until 90) Calculator.updateSteps(day(daysAgo), steps(daysAgo), "test")
        var result: List<Int>? = null
        // The last history entry is today, so its goal must equal the goal passed alongside it.
        Calculator.calculateStepGoal(90) { goal, history ->
            assertEquals(goal, history.last().stepGoal)
            result = history.map { it.stepGoal }
        }
        waitUntil { result != null }
        return result!!
    }

    @Test
    fun stepGoalAveragesThirtyEarlierCappedDaysWithinTheLimits() {
        val steady = goals { if (it == 0) 9000 else 2000 }
        // The first 30 days have fewer than 30 earlier days; today's own 9000 does not count.
        assertEquals(List(30) { 1500 }, steady.take(30))
        // Today's goal here rests on days 1 to 30, all of them 2000 steps.
        assertEquals(2300, steady.last())
        // Days above 10000 count as 10000, and the goal stops at 10000.
        assertEquals(10000, goals { 25000 }.last())
        // Leading days without steps are left out of the average; later empty days are not.
        assertEquals(4600, goals { if (it in 1..4) 4000 else 0 }.last())
        // With steps only on days 1 to 4, days 5 to 89 are leading empties and the average is
        // 4000. Adding day 6 makes day 5 an inner empty day, so the average falls to 20000 / 6,
        // about 3333.
        assertEquals(3833, goals { if (it in 1..4 || it == 6) 4000 else 0 }.last())
        // A fully empty history gives the same 1500 as the first days of the steady case.
        assertEquals(1500, goals { 0 }.last())
    }

    @Test
    fun averagesSkipOnlyLeadingEmptyDays() {
        // The two leading zeros are dropped, which leaves 100, 0 and 200.
        val days = LinkedList(listOf(0, 0, 100, 0, 200))
        // (100 + 0 + 200) / 3 = 100.
        assertEquals(100.0, Calculator.averageList(days), 0.0)
        // The sum scales that average to 30 days: 100 * 30 = 3000.
        assertEquals(3000.0, Calculator.sumOf30Days(days), 0.0)
        // A list of only zeros, or an empty list, gives 0 rather than dividing by zero.
        assertEquals(0.0, Calculator.averageList(LinkedList(listOf(0, 0))), 0.0)
        assertEquals(0.0, Calculator.sumOf30Days(LinkedList()), 0.0)
    }

    @Test
    fun updateStepsKeepsEachDaysHighestCountAndItsSource() {
        Calculator.updateSteps(day(0), 300, "Google Fit")
        // A lower count from another source replaces neither the day's count nor its source.
        Calculator.updateSteps(day(0), 200, "FitBit")
        assertEquals(300 to "Google Fit", Calculator.calculatorData[day(0)]!!.let { it.steps to it.dataSource })
        // A higher count wins and brings its own source with it.
        Calculator.updateSteps(day(0), 500, "FitBit")
        assertEquals(500 to "FitBit", Calculator.calculatorData[day(0)]!!.let { it.steps to it.dataSource })
        // todaySteps reads today's entry from the same map.
        assertEquals(500, Calculator.todaySteps)
    }

    @Test
    fun historyPrefersLocalCountsOnlyWhenHigherThanStoredOnes() {
        val user = signIn()
        // The stored history covers days 1 and 0; day 2 has no entry anywhere.
        val stored = FirebaseUserProfile().apply {
            activityHistory = listOf(ActivitySample(day(1)).apply { steps = 800; stepGoal = 3000 },
                ActivitySample(day(0)).apply { steps = 400; stepGoal = 3100 })
        }
        val write = FirebaseFirestore.getInstance().collection("users").document(user.uid).set(stored)
        waitUntil { write.isComplete }
        // Day 1's local 500 is below the stored 800, while today's local 900 beats the stored 400.
        Calculator.updateSteps(day(1), 500, "Google Fit")
        Calculator.updateSteps(day(0), 900, "Google Fit")
        var history: List<ActivitySample>? = null
        Calculator.historyUntilToday(3) { history = it }
        waitUntil { history != null }
        assertEquals(listOf(0, 800, 900), history!!.map { it.steps })
        // Day 1 keeps its stored sample along with its goal. Today's local sample carries no goal,
        // and day 2 is filled with zeros.
        assertEquals(listOf(0, 3000, 0), history!!.map { it.stepGoal })
        // Dates run oldest first.
        assertEquals(listOf(day(2), day(1), day(0)), history!!.map { it.date })
    }

    @Test
    fun savingAnUnchangedHistoryIsSkipped() {
        val user = signIn()
        val documents = FirebaseFirestore.getInstance().documents
        val days = arrayListOf(ActivitySample(day(0)).apply { steps = 1234 })
        Calculator.saveHistoryToFirebase(days)
        waitUntil { documents.containsKey("users/${user.uid}") }
        // Emptying the documents map makes any later write show up as a new key.
        documents.clear()
        // This save has the same content as the first one, in a fresh list.
        Calculator.saveHistoryToFirebase(arrayListOf(ActivitySample(day(0)).apply { steps = 1234 }))
        // Lets any write this call started land before checking that there was none.
        waitUntil { true }
        assertNull(documents["users/${user.uid}"])
        // Changing a single step count makes the save write again.
        Calculator.saveHistoryToFirebase(arrayListOf(ActivitySample(day(0)).apply { steps = 1235 }))
        waitUntil { documents.containsKey("users/${user.uid}") }
        assertTrue(documents.getValue("users/${user.uid}").contains("1235"))
    }
}
