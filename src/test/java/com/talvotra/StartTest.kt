/*
 * Checks startup and the main screen under Robolectric: the splash's routing by opt-in state, the
 * signed-out and signed-in header, the header buttons' sound and explanation dialogs, the login
 * chooser's layout for a remembered method, and up navigation. Each test launches MainActivity or
 * the screen under test and reads its views directly, using AppTest's waitUntil before asserting
 * on work that completes later. State carried between steps lives in PreferenceService, the
 * api_url system property and ShadowMediaPlayer's create listener, so each test sets what it
 * relies on first and restores the property in finally.
 */
package com.talvotra

import android.app.Dialog
import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import com.IxvaVio.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.talvotra.services.LoginMethod
import com.talvotra.services.PreferenceService
import com.talvotra.ui.activity.ActivityFragment
import com.talvotra.ui.introduction.IntroductionActivity
import com.talvotra.ui.login.SelectAuthorityActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.os.Looper
import org.robolectric.shadows.ShadowMediaPlayer

/** Start, the main screen, header explanations, the login chooser and back navigation. */
class StartTest : AppTest() {

    @Test
    fun splashOpensTheIntroductionForANewUserElseMainAfterOneSecondAndFinishes() {
        // Runs once per opt-in value with a fresh splash: opted out expects IntroductionActivity,
        // opted in expects MainActivity.
        for ((optedIn, next) in listOf(false to IntroductionActivity::class.java, true to MainActivity::class.java)) {
            PreferenceService.setStepsOptIn(optedIn)
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // Not finishing right after setup shows the handover waits for the timer instead of
            // happening during creation.
            assertFalse(splash.isFinishing)
            waitUntil { splash.isFinishing }
            assertEquals(next.name, shadowOf(splash).nextStartedActivity.component?.className)
        }
    }

    @Test
    fun signedOutMainScreenShowsLoginAndHidesRewards() {
        // The controller is kept so the test can drive pause, resume and destroy later.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        assertEquals(View.VISIBLE, main.findViewById<Button>(R.id.btnLogin).visibility)
        assertEquals(View.GONE, main.findViewById<LinearLayout>(R.id.rewardPointLayout).visibility)
        val navigation = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertFalse(navigation.menu.findItem(R.id.page_rewards).isVisible)
        assertEquals(R.id.page_activity, navigation.selectedItemId)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is ActivityFragment)

        // Back after a while on the Settings tab, the header refresh returns to the Activity tab, in the bar too.
        navigation.selectedItemId = R.id.page_settings
        // Five seconds of real time lets the header's refresh interval pass, so the pause and
        // resume below trigger a refresh.
        Thread.sleep(5000)
        controller.pause().resume()
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is ActivityFragment }
        assertEquals(R.id.page_activity, navigation.selectedItemId)

        controller.pause().stop().destroy()
        // After destroy, no network callback may still be registered with ConnectivityManager.
        assertTrue(shadowOf(main.getSystemService(ConnectivityManager::class.java)).networkCallbacks.isEmpty())
    }

    @Test
    fun signedInHeaderShowsTheServersPointsOrAConnectionError() {
        signIn()
        val main = launchMain()
        waitForBackendUser()
        // A positive carrot id shows the backend user was created and stored.
        assertTrue(PreferenceService.getCarrotId() > 0)
        assertEquals(View.GONE, main.findViewById<Button>(R.id.btnLogin).visibility)
        assertEquals(View.VISIBLE, main.findViewById<LinearLayout>(R.id.goalCoinLayout).visibility)
        // A fresh backend user starts with 0 coins.
        assertEquals("0", main.findViewById<TextView>(R.id.txtGoalCoinCount).text)
        assertTrue(main.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.findItem(R.id.page_rewards).isVisible)

        val serverUrl = System.getProperty("standin.api_url")
        try {
            // Port 1 on loopback refuses connections, which drives the connection-error bar; the
            // original URL is put back in finally so later launches reach the server.
            System.setProperty("standin.api_url", "http://127.0.0.1:1")
            val unreachable = launchMain()
            val bar = unreachable.findViewById<TextView>(R.id.noNetworkStatusBar)
            waitUntil { bar.visibility == View.VISIBLE }
            assertEquals("Connection Error", bar.text)
            assertEquals(View.GONE, unreachable.findViewById<View>(R.id.haveNetworkStatusBar).visibility)
        } finally {
            System.setProperty("standin.api_url", serverUrl)
        }
    }

    @Test
    fun headerButtonsPlayTheirSoundAndExplain() {
        val players = ArrayList<ShadowMediaPlayer>()
        // Collects every MediaPlayer as it is created, so players.last() is the one the latest
        // click made.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        val main = launchMain()
        // Pairs each header button with the title and message its dialog must show.
        for ((button, title, message) in listOf(
            Triple(R.id.btnGoalCoin, R.string.text_goalcoins, R.string.text_goalcoinsexp),
            Triple(R.id.btnRewardPoint, R.string.text_goalpoints, R.string.text_goalpointsexp))) {
            main.findViewById<ImageButton>(button).performClick()
            waitUntil { true }
            assertEquals(ShadowMediaPlayer.State.STARTED, players.last().state)
            val dialog = ShadowDialog.getLatestDialog() as Dialog
            assertEquals(main.getString(title), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text)
            assertEquals(main.getString(message), dialog.findViewById<TextView>(android.R.id.message).text)
            // button1 is the dialog's positive button; clicking it closes this dialog before the
            // next button is tried.
            dialog.findViewById<Button>(android.R.id.button1).performClick()
        }
    }

    @Test
    fun loginOpensChooserThatLeadsWithTheRememberedMethod() {
        // Remembering phone-number login changes how the chooser first lays out its options.
        PreferenceService.saveLoginMethod(LoginMethod.phoneNumber)
        val main = launchMain()
        main.findViewById<Button>(R.id.btnLogin).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SelectAuthorityActivity::class.java.name, intent.component?.className)
        val chooser = Robolectric.buildActivity(SelectAuthorityActivity::class.java, intent).setup().get()
        val facebook = chooser.findViewById<Button>(R.id.btnLoginFacebook)
        val showAll = chooser.findViewById<Button>(R.id.showOtherLoginOptions)
        waitUntil { true }
        // At -1500 the Facebook button sits off to the left while showOtherLoginOptions is
        // visible.
        assertEquals(-1500f, facebook.translationX)
        assertEquals(View.VISIBLE, showAll.visibility)
        showAll.performClick()
        // Moves the main looper's clock 500 ms forward so the button can return to 0 and the
        // show-all button can hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(0f, facebook.translationX)
        assertEquals(View.GONE, showAll.visibility)
    }

    @Test
    fun pushedPageShowsUpAndUpPopsIt() {
        val main = launchMain()
        openWalkingHistory(main)
        // A pushed page sets the home-as-up flag; after navigate-up returns to ActivityFragment,
        // the flag is cleared.
        assertTrue(main.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        main.onSupportNavigateUp()
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is ActivityFragment }
        assertEquals(0, main.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP)
    }
}
