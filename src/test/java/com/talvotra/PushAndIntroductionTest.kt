/*
 * Drives MainActivity and the messaging service with Robolectric. A received message must show a
 * dialog and send a package-bound broadcast. New tokens must be stored and reach the test backend,
 * either at once or when the screen resumes. The second test follows a new user from the splash
 * screen through the introduction pages into MainActivity.
 */
package com.talvotra

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.IxvaVio.R
import com.google.firebase.messaging.RemoteMessage
import com.talvotra.services.PreferenceService
import com.talvotra.ui.introduction.IntroPageFragment
import com.talvotra.ui.introduction.IntroductionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Push messages and the introduction. */
class PushAndIntroductionTest : AppTest() {

    @Test
    fun pushMessagesShowOnTheMainScreenAndTokensReachTheServer() {
        val user = signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { true }
        // onMessageReceived and onNewToken are called directly on the created service.
        val service = Robolectric.buildService(CarrotFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            // A blank title makes the dialog fall back to the app's own title string, as asserted
            // below.
            putString("gcm.n.title", " ")
            putString("gcm.n.body", "Time for a walk")
        }))
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Time for a walk", dialog.findViewById<TextView>(android.R.id.message).text)
        assertEquals(main.get().getString(R.string.text_carrot), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text)
        // The broadcast is limited to the app's own package.
        val pushed = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last { it.action == MainActivity.ACTION_PUSH_NOTIFICATION }
        assertEquals(context.packageName, pushed.`package`)

        service.onNewToken("token-1")
        // The token is stored before the upload, so it survives a failed send.
        assertEquals("token-1", PreferenceService.getPushToken())
        waitUntil { backend.pushTokenOf(user.uid) == "token-1" }

        // A token stored while the upload could not happen is sent again when the screen resumes.
        PreferenceService.setPushToken("token-2")
        // Pausing and resuming runs the resume path that uploads the stored token.
        main.pause().resume()
        waitUntil { backend.pushTokenOf(user.uid) == "token-2" }
    }

    @Test
    fun newUsersIntroductionPagesMoveOnAndExitOpensMain() {
        // With no signed-in user, the splash screen finishes and starts the introduction, whose
        // intent is replayed here.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil { splash.isFinishing }
        val intro = Robolectric.buildActivity(IntroductionActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val pager = intro.findViewById<ViewPager>(R.id.viewPager)
        // The pager keeps neighbouring pages alive, so the visible page is found by matching its
        // ARG_POSITION to the current item.
        fun currentPage() = intro.supportFragmentManager.fragments.filterIsInstance<IntroPageFragment>()
            .first { it.requireArguments().getInt("ARG_POSITION") == pager.currentItem }.requireView()
        // Each tap on Next moves one page: first to 1, then to 2, the last page.
        for (page in 1..2) {
            currentPage().findViewById<Button>(R.id.buttonNext).performClick()
            waitUntil { pager.currentItem == page }
        }
        assertEquals(intro.getString(R.string.onboarding_page3_1), currentPage().findViewById<TextView>(R.id.introSubtitle).text)
        // Exit finishes the introduction and starts MainActivity.
        currentPage().findViewById<Button>(R.id.buttonExit).performClick()
        assertTrue(intro.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(intro).nextStartedActivity.component?.className)
    }
}
