package com.talvotra

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import org.robolectric.RuntimeEnvironment
import com.IxvaVio.R
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.zbn
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.Fitness
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.talvotra.services.Calculator
import com.talvotra.services.NetworkService
import com.talvotra.services.PreferenceService
import com.talvotra.ui.metrichistory.MetricHistoryFragment
import java.time.LocalDate
import java.time.ZoneId
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import standin.host.BackendServer

/** Shared set-up: a clean app state before each test, the backend stand-in, and waiting helpers. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val backend: BackendServer by lazy {
            BackendServer.start().also { System.setProperty("standin.api_url", it.url) }
        }
    }

    val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun resetApp() {
        backend
        PreferenceService.provideContext(context)
        FirebaseAuth.getInstance().signOut()
        resetCalculatorCache()
        FirebaseFirestore.getInstance().documents.clear()
        Fitness.recordedSteps.clear()
        Fitness.subscriptions.clear()
        zbn.zbc(context).zbd()
        // Robolectric's media player plays only sources it is told of, as a device's decoder would.
        for (sound in listOf(R.raw.sound_goal_reward_button, R.raw.sound_tab_refresh)) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://${context.packageName}/$sound"),
                ShadowMediaPlayer.MediaInfo(150, 0))
        }
    }

    /** Lets the backend calls a test started reach its own activities before the next test's app starts. */
    @After
    fun finishBackendCalls() {
        waitUntil { NetworkService.okClient.dispatcher.runningCallsCount() == 0 }
        waitUntil { true }
    }

    /** Empties Calculator's process-wide caches, as a new process would start. */
    fun resetCalculatorCache() {
        Calculator.calculatorData.clear()
        for ((name, value) in listOf("firebaseSteps" to null, "lastFirebaseChecksum" to 0)) {
            Calculator::class.java.getDeclaredField(name).apply { isAccessible = true }.set(Calculator, value)
        }
    }

    /** Plays Google's sign-in screen (and the permission dialog) granting Google Fit's step reading. */
    fun grantGoogleFit(activityRecognition: Boolean = true) {
        val scope = Scope("https://www.googleapis.com/auth/fitness.activity.read")
        val account = GoogleSignInAccount.zaa("1", null, "walker@example.com", "Walker", null, null, null,
            System.currentTimeMillis() / 1000 + 3600, "walker", setOf(scope))
        zbn.zbc(context).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account)
        if (activityRecognition) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
    }

    /** Plays the phone's sensors: these steps on each day, days ago from today, counted at noon. */
    fun recordSteps(vararg stepsByDaysAgo: Pair<Int, Int>) {
        for ((daysAgo, steps) in stepsByDaysAgo) {
            Fitness.recordSteps(LocalDate.now().minusDays(daysAgo.toLong()).atTime(12, 0)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), steps)
        }
    }

    /** Starts MainActivity, as its launcher or the given intent would, and lets its first posts run. */
    fun launchMain(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { waitUntil { true } }

    /** Taps the Activity tab's "Activity history" row and waits for the history page. */
    fun openWalkingHistory(main: MainActivity) {
        val menu = main.findViewById<ListView>(R.id.activityMenuListView)
        menu.performItemClick(menu.adapter.getView(0, null, menu), 0, 0)
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is MetricHistoryFragment }
    }

    /** Waits until MainActivity has read the signed-in user from the backend: its wellness page is the server's. */
    fun waitForBackendUser() {
        waitUntil { PreferenceService.getWellnessUrl() == "https://wellness.example/program" }
        waitUntil { true }
    }

    /** Runs the main looper until the condition holds, while background threads and servers work. */
    fun waitUntil(timeoutMillis: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            Thread.sleep(10)
        }
    }

    /** Signs in through the auth stand-in as a phone would: asks for a code, reads it, signs in. */
    fun signIn(number: String = "+1555${(1000000..9999999).random()}"): FirebaseUser {
        var verificationId: String? = null
        PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
            .setPhoneNumber(number)
            .setCallbacks(object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                override fun onVerificationCompleted(credential: PhoneAuthCredential) {}
                override fun onVerificationFailed(e: FirebaseException) {}
                override fun onCodeSent(id: String, token: PhoneAuthProvider.ForceResendingToken) { verificationId = id }
            }).build())
        waitUntil { verificationId != null }
        FirebaseAuth.getInstance().signInWithCredential(
            PhoneAuthProvider.getCredential(verificationId!!, PhoneAuthProvider.lastCodeSentTo(number)!!))
        waitUntil { FirebaseAuth.getInstance().currentUser != null }
        return FirebaseAuth.getInstance().currentUser!!
    }
}
