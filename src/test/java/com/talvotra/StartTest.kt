package com.talvotra

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.IxvaVio.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {

    @Test
    fun splashOpensMainActivityAfterOneSecondAndFinishes() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertFalse(splash.isFinishing)
        waitUntil { splash.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    }

    @Test
    fun signedOutMainScreenShowsLoginAndHidesRewards() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { true }
        assertEquals(View.VISIBLE, main.findViewById<Button>(R.id.btnLogin).visibility)
        assertEquals(View.GONE, main.findViewById<LinearLayout>(R.id.rewardPointLayout).visibility)
        val navigation = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertFalse(navigation.menu.findItem(R.id.page_rewards).isVisible)
        assertEquals(R.id.page_activity, navigation.selectedItemId)
    }
}
