/*
 * Tests the step goal flow against recorded Google Fit data: goal arithmetic, local-calendar day
 * boundaries, throttled swipe refresh, signed-in uploads with coin and point counts, the walking
 * history list and chart, and the Google Fit sign-in and permission prompts. recordThreeMonths
 * seeds 90 days and optInWithThreeMonths builds on it by granting Fit access, launching main and
 * waiting for a goal, so several tests assert the same numbers. swipe calls the
 * SwipeRefreshLayout's private listener through reflection to simulate a pull. Tests sleep two
 * seconds before a swipe that must fetch, because a second swipe within two seconds fetches
 * nothing.
 */
package com.talvotra

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.IxvaVio.R
import com.github.mikephil.charting.charts.CombinedChart
import com.google.android.gms.auth.api.signin.internal.zbn
import com.google.android.gms.fitness.Fitness
import com.google.firebase.firestore.FirebaseFirestore
import com.talvotra.models.FirebaseUserProfile
import com.talvotra.models.MetricHistoryItem
import com.talvotra.services.Calculator
import com.talvotra.services.GoogleFitService
import com.talvotra.services.PreferenceService
import com.talvotra.ui.custom.CircularProgressView
import com.talvotra.ui.settings.SettingsDataSourceFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import java.util.TimeZone
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer

/** The step goal, refresh, step upload and coins, walking history and the Google Fit source. */
class StepGoalTest : AppTest() {
    /** 6000 steps a day for three months, 9000 yesterday and 2500 so far today. */
    private fun recordThreeMonths() = recordSteps(*(Array(88) { Pair(it + 2, 6000) } + Pair(1, 9000) + Pair(0, 2500)))

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun swipe(main: Activity) {
        val layout = main.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // The private mListener field is read because a real pull gesture is not performed;
        // isRefreshing is set first, as a pull would set it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        layout.isRefreshing = true
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Opts in from the Activity tab with three months recorded, and waits for the goal. */
    private fun optInWithThreeMonths(): MainActivity {
        grantGoogleFit()
        recordThreeMonths()
        val main = launchMain()
        main.findViewById<Button>(R.id.btnGetStepGoal).performClick()
        // "0" is the goal text before any goal is computed, so this waits for the first result.
        waitUntil { main.text(R.id.txtGoalValue) != "0" }
        return main
    }

    @Test
    fun optInComputesTheGoalFromGoogleFitAndShowsProgress() {
        val main = optInWithThreeMonths()
        assertEquals("2500", main.text(R.id.txtActivityTodayValue))
        // 30 earlier days averaging 6100, plus 0.5% of that over 30 days.
        assertEquals("7015", main.text(R.id.txtGoalValue))
        // 2500 of 7015 is 35.6%, which shows as 36; 7015 comes from 29 days at 6000 plus 9000,
        // 183,000 / 30 = 6100, plus 30 days of 30.5.
        assertEquals(36, main.findViewById<CircularProgressView>(R.id.progressView).progress)
        // Once the user has opted in, the get-goal button is hidden.
        assertEquals(View.GONE, main.findViewById<Button>(R.id.btnGetStepGoal).visibility)
        // Signed out, the history is kept for the process but not written to the store.
        assertTrue(FirebaseFirestore.getInstance().documents.isEmpty())
    }

    @Test
    fun googleFitDaysFollowTheLocalCalendarEastOfGreenwich() {
        val zone = TimeZone.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
            grantGoogleFit()
            recordSteps(1 to 800, 0 to 1234)
            val main = launchMain()
            main.findViewById<Button>(R.id.btnGetStepGoal).performClick()
            waitUntil { main.text(R.id.txtGoalValue) != "0" }
            // Today must show the 1234 recorded for local day 0; a day boundary taken from another
            // zone would mix in part of yesterday's 800.
            assertEquals("1234", main.text(R.id.txtActivityTodayValue))
        } finally {
            // Restoring the default zone in finally keeps later tests on the original calendar.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun refreshFetchesAgainAtMostOnceInTwoSeconds() {
        val refreshSounds = ArrayList<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, player -> refreshSounds.add(player) }
        grantGoogleFit()
        PreferenceService.setStepsOptIn(true)
        recordSteps(0 to 1000)
        val main = launchMain()
        val spinner = main.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // Waits for the fetch at launch to finish and its spinner to stop before any swipe.
        waitUntil { main.text(R.id.txtActivityTodayValue) == "1000" && !spinner.isRefreshing }
        // Two seconds of real time put the first swipe outside the throttle window.
        Thread.sleep(2000)
        recordSteps(0 to 500)
        swipe(main)
        // Exactly one refresh sound means the first swipe started a fetch.
        assertEquals(1, refreshSounds.size)
        // A second swipe within 2 s fetches nothing (no refresh sound) and stops its spinner.
        swipe(main)
        assertEquals(1, refreshSounds.size)
        // The throttled swipe stops its own spinner at once, while the first swipe's fetch is
        // still allowed to finish.
        assertFalse(spinner.isRefreshing)
        // Both recordings for today count: 1000 + 500 = 1500.
        waitUntil { main.text(R.id.txtActivityTodayValue) == "1500" }
        waitUntil { !spinner.isRefreshing }
    }

    @Test
    fun signedInFetchUploadsStepsStoresHistoryAndUpdatesCoins() {
        val user = signIn()
        grantGoogleFit()
        recordThreeMonths()
        val main = launchMain()
        waitUntil { main.findViewById<View>(R.id.goalCoinLayout).visibility == View.VISIBLE }
        Thread.sleep(5100) // the header re-reads the user at most every 5 s
        main.findViewById<Button>(R.id.btnGetStepGoal).performClick()
        // The first upload after opting in carries all 90 recorded days.
        waitUntil { backend.uploadsOf(user.uid) == listOf(90) }
        // 30 early days reach the lowest goal and yesterday reaches its own; 539,500 steps in all.
        waitUntil { main.text(R.id.txtGoalCoinCount) == "31" }
        // 539 points: the 539,500 steps divided by 1000, with the remainder dropped.
        assertEquals("539", main.text(R.id.rewardPointCount))

        val stored = FirebaseFirestore.getInstance().collection("users").document(user.uid).get()
        waitUntil { stored.isComplete }
        // The profile stored under users/uid must hold one history entry per uploaded day.
        val history = stored.result.toObject(FirebaseUserProfile::class.java)!!.activityHistory!!
        assertEquals(90, history.size)
        // With the cache cleared, the history read back below has to be loaded again rather than
        // come from Calculator's cache.
        resetCalculatorCache()
        var reread: List<Int>? = null
        Calculator.historyUntilToday(90) { days -> reread = days.map { it.steps } }
        waitUntil { reread != null }
        assertEquals(history.map { it.steps }, reread)
        // The last entry is today, with its 2500 steps.
        assertEquals(2500, reread!!.last())

        Thread.sleep(2000)
        swipe(main)
        // A refresh outside the throttle window uploads again, this time 7 days.
        waitUntil { backend.uploadsOf(user.uid) == listOf(90, 7) }
    }

    @Test
    fun historyListsThirtyDaysAndChartsTheLastSeven() {
        // 2.625 pixels to the dp: 160 dp + 10 px for the menu and 30 rows of 100 dp + 10 px, fractions kept.
        RuntimeEnvironment.setQualifiers("+420dpi")
        val main = optInWithThreeMonths()
        // 160 dp at 2.625 px per dp is 420 px, plus 10 px, gives 430.
        assertEquals(430, main.findViewById<ListView>(R.id.activityMenuListView).layoutParams.height)
        openWalkingHistory(main)
        val rows = main.findViewById<ListView>(R.id.historyListView)
        waitUntil { rows.adapter.count == 30 }
        // 30 rows of 100 dp is 3000 dp, or 7875 px, plus 10 px, gives 7885.
        assertEquals(7885, rows.layoutParams.height)
        val newest = rows.adapter.getItem(0) as MetricHistoryItem
        // The newest row is today: 2500 steps against the 7015 goal.
        assertEquals(listOf(2500, 7015), listOf(newest.number, newest.goal))
        fun star(position: Int) = rows.adapter.getView(position, null, rows).findViewById<ImageView>(R.id.goldStar).visibility
        assertEquals(View.INVISIBLE, star(0))
        assertEquals(View.VISIBLE, star(1))
        // Of the first three rows, only yesterday's 9000 earns a star.
        assertEquals(View.INVISIBLE, star(2))

        val chart = main.findViewById<CombinedChart>(R.id.historyChart).getData()!!
        // Bars run oldest to newest over the last seven days, ending with today's 2500.
        assertEquals(listOf(6000f, 6000f, 6000f, 6000f, 6000f, 9000f, 2500f), chart.barData!!.dataSets[0].entries.map { it.y })
        val markers = chart.scatterData!!.dataSets[0].entries
        assertEquals(7, markers.size)
        assertNotNull(markers[5].icon)
        // Yesterday's marker carries an icon and today's has none.
        assertNull(markers[6].icon)
        val labels = main.findViewById<CombinedChart>(R.id.historyChart).xAxis.valueFormatter
        // x value 6 is the last bar, labelled with the newest row's short date.
        assertEquals(newest.shortDateString, labels.getFormattedValue(6f))
    }

    @Test
    fun googleFitSignInWithActivityRecognitionAlreadyAllowedSubscribes() {
        val main = launchMain()
        main.findViewById<Button>(R.id.btnGetStepGoal).performClick()
        waitUntil { shadowOf(main).peekNextStartedActivityForResult() != null }
        // Access is granted before the sign-in result arrives, so activity recognition is already
        // allowed when the result is handled.
        grantGoogleFit()
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        // Three Fitness subscriptions follow the sign-in, with no permission request in between.
        waitUntil { Fitness.subscriptions.size == 3 }
        assertTrue(PreferenceService.googleFitEnabled())
    }

    @Test
    fun googleFitPermissionFlowGrantedSubscribesAndRefusedSwitchesItOff() {
        val main = launchMain()
        main.findViewById<Button>(R.id.btnGetStepGoal).performClick()
        waitUntil { shadowOf(main).peekNextStartedActivityForResult() != null }
        // Google Fit is enabled, there is no Fitbit and the Fit app is absent: the prompt shows once.
        assertEquals(main.getString(R.string.warn_google_fit_required), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        val signInRequest = shadowOf(main).nextStartedActivityForResult
        // The sign-in is started for a result under GoogleFitService's request code.
        assertEquals(GoogleFitService.PERMISSIONS_REQUEST_CODE, signInRequest.requestCode)

        // This grant leaves ACTIVITY_RECOGNITION out, so handling the result asks for that one
        // permission.
        grantGoogleFit(activityRecognition = false)
        shadowOf(main).receiveResult(signInRequest.intent, Activity.RESULT_OK, null)
        val permission = Manifest.permission.ACTIVITY_RECOGNITION
        assertEquals(permission, shadowOf(main).lastRequestedPermission.requestedPermissions.single())
        // Granting in the shadow application first makes any later permission check agree with the
        // GRANTED result passed to the callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission)
        main.onRequestPermissionsResult(MainActivity.FIT_PERMISSION_CODE, arrayOf(permission), intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitUntil { Fitness.subscriptions.size == 3 }
        assertTrue(PreferenceService.googleFitEnabled())

        recordSteps(0 to 4321)
        Thread.sleep(2000)
        // Clearing the earlier prompt means the null check below can only fail on a dialog this
        // refresh shows.
        ShadowAlertDialog.reset()
        swipe(main)
        waitUntil { main.text(R.id.txtActivityTodayValue) == "4321" }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        Thread.sleep(2000)
        zbn.zbc(context).zbd()
        swipe(main)
        waitUntil { shadowOf(main).peekNextStartedActivityForResult() != null }
        // Cancelling the renewed sign-in turns Google Fit off.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        waitUntil { !PreferenceService.googleFitEnabled() }
        main.supportFragmentManager.beginTransaction().replace(R.id.fragment_container, SettingsDataSourceFragment()).commitNow()
        val fitSwitch = main.findViewById<SwitchCompat>(R.id.switchDataGoogleFit)
        assertFalse(fitSwitch.isChecked)
        fitSwitch.performClick()
        // The settings switch shows Google Fit off, and clicking it turns Google Fit back on.
        assertTrue(PreferenceService.googleFitEnabled())
    }
}
