/*
 * Exercises MainActivity's settings, profile, account-type, logout and rewards screens end to end
 * against the test backend and auth. Small MainActivity extensions pick a bottom tab, read the
 * settings rows by tag, tap a row by tag and answer the latest dialog, each idling the main looper
 * afterwards. Signed-in tests start through signedInMain, which waits until the backend user has
 * been read, because the rows, profile data and tabs depend on it.
 */
package com.talvotra

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.IxvaVio.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.talvotra.models.ListMenuItem
import com.talvotra.models.MenuItemEnum
import com.talvotra.services.PreferenceService
import com.talvotra.ui.ActivityPagerAdapter
import com.talvotra.ui.activity.ActivityFragment
import com.talvotra.ui.userprofile.UserProfileFragment
import com.talvotra.ui.webviews.WebviewTopFragment
import net.openid.appauth.AuthState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Rewards tabs, the settings menu, profile, account types and logout. */
class SettingsTest : AppTest() {

    /**
     * Setting selectedItemId acts like a tap on the bottom bar.
     */
    private fun MainActivity.select(item: Int) {
        findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = item
        waitUntil { true }
    }

    private fun MainActivity.rows(): List<MenuItemEnum> {
        val list = findViewById<ListView>(R.id.settings_menu_list)
        // Each row's adapter item is a ListMenuItem whose tag names the row.
        return (0 until list.adapter.count).map { (list.adapter.getItem(it) as ListMenuItem).tag }
    }

    private fun MainActivity.open(row: MenuItemEnum) {
        val list = findViewById<ListView>(R.id.settings_menu_list)
        // Rows change with the login state, so a row is found by its tag, not by a fixed position.
        val position = rows().indexOf(row)
        // performItemClick needs a row view, which the adapter builds on demand.
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        waitUntil { true }
    }

    private fun MainActivity.page() = supportFragmentManager.findFragmentById(R.id.fragment_container)

    /**
     * button1 is the dialog's positive button and button2 its negative one.
     */
    private fun answer(positive: Boolean) =
        ShadowDialog.getLatestDialog().findViewById<Button>(if (positive) android.R.id.button1 else android.R.id.button2).performClick()

    private fun signedInMain(): MainActivity {
        signIn()
        return launchMain().also { waitForBackendUser() }
    }

    @Test
    fun settingsRowsFollowTheLoginStateAndOpenTheirPages() {
        val signedOut = launchMain()
        signedOut.select(R.id.page_settings)
        // When signed out, only these three rows show.
        assertEquals(listOf(MenuItemEnum.wellnessProgram, MenuItemEnum.dataSources, MenuItemEnum.faq), signedOut.rows())
        assertEquals("Version: 3.2.0 (4122)\n", signedOut.findViewById<TextView>(R.id.version_text).text)
        signedOut.open(MenuItemEnum.faq)
        // The FAQ row loads the FAQ url in a WebView.
        assertEquals(PreferenceService.getFaqUrl(), shadowOf(signedOut.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        val main = signedInMain()
        main.select(R.id.page_settings)
        // When signed in, every row except walkingHistory shows.
        assertEquals(MenuItemEnum.values().toList() - MenuItemEnum.walkingHistory, main.rows())
        main.open(MenuItemEnum.wellnessProgram)
        assertTrue(main.page() is WebviewTopFragment)
        // The wellness page is the url the backend user named.
        assertEquals("https://wellness.example/program", shadowOf(main.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun profileShowsTheAccountsAndSharesThemWithSupport() {
        val main = signedInMain()
        main.select(R.id.page_settings)
        main.open(MenuItemEnum.profile)
        assertTrue(main.page() is UserProfileFragment)
        val carrotId = main.findViewById<TextView>(R.id.carrotId)
        // The account id is filled in later, so the test waits for it.
        waitUntil { carrotId.text.isNotEmpty() }
        assertEquals(PreferenceService.getCarrotId().toString(), carrotId.text)
        val user = FirebaseAuth.getInstance().currentUser!!
        assertEquals(user.phoneNumber, main.findViewById<TextView>(R.id.phoneNumber).text)
        // The Facebook section stays hidden without a linked Facebook account.
        assertEquals(View.GONE, main.findViewById<View>(R.id.layoutFacebook).visibility)
        main.findViewById<Button>(R.id.shareButton).performClick()
        // Sharing opens a mail composer whose text holds each account detail.
        val mail = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        val text = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        for (line in listOf("Phone number: ${user.phoneNumber}", "User id: ${user.uid}",
                "Version: 3.2.0 (4122)", "Account id: ${carrotId.text}")) {
            assertTrue(text, text.contains(line))
        }
    }

    @Test
    fun accountTypesKeepTheLastCredentialAndRemoveOneOfTwo() {
        val main = signedInMain()
        val user = FirebaseAuth.getInstance().currentUser!!
        main.select(R.id.page_settings)
        main.open(MenuItemEnum.accountType)
        val phone = main.findViewById<Switch>(R.id.switchLoginPhone)
        assertTrue(phone.isChecked)
        // Turning off the only credential shows a warning and leaves the switch on.
        phone.performClick()
        waitUntil { true }
        assertEquals(main.getString(R.string.last_credential_warning_title),
            ShadowDialog.getLatestDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text)
        assertTrue(phone.isChecked)
        answer(true)

        // With a second credential linked, the phone credential can be removed after confirming.
        val link = user.linkWithCredential(FacebookAuthProvider.getCredential("fb-second"))
        waitUntil { link.isComplete }
        phone.performClick()
        waitUntil { true }
        answer(true)
        waitUntil { user.phoneNumber == null }
        // Only the firebase and Facebook entries remain.
        assertEquals(listOf("firebase", "facebook.com"), user.providerData.map { it.providerId })
    }

    @Test
    fun logoutSignsOutClearsSourcesAndResetsTheHeader() {
        val main = signedInMain()
        // A stored Fitbit state lets the test check that logout clears it.
        PreferenceService.saveFitbitAuthState(AuthState())
        main.select(R.id.page_settings)
        main.open(MenuItemEnum.logout)
        answer(true)
        // The login button showing again marks that the header has been reset.
        waitUntil { main.findViewById<Button>(R.id.btnLogin).visibility == View.VISIBLE }
        assertEquals(null, FirebaseAuth.getInstance().currentUser)
        assertFalse(PreferenceService.hasFitbitAuth())
        assertFalse(PreferenceService.googleFitEnabled())
        // Logout returns to the activity page.
        assertTrue(main.page() is ActivityFragment)
    }

    @Test
    fun rewardsTabsLoadTheUrlsTheBackendNames() {
        val main = signedInMain()
        main.select(R.id.page_rewards)
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        // Tab names come from the backend, so the tabs appear only after its reply.
        waitUntil { tabs.tabCount == 2 }
        assertEquals(listOf("Offers", "Badges"), (0 until 2).map { tabs.getTabAt(it)!!.text.toString() })
        val pager = main.findViewById<ViewPager>(R.id.activityViewPager)
        // instantiateItem returns the pager's existing fragment for a page, and that fragment's
        // WebView reports its last loaded url.
        fun loaded(page: Int) = shadowOf(pager.adapter!!.instantiateItem(pager, page).let { it as Fragment }
            .requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl
        // Each page fetches its own url, so both are awaited.
        waitUntil { loaded(0) != null && loaded(1) != null }
        assertEquals(listOf("https://rewards.example/offers", "https://rewards.example/badges"), listOf(loaded(0), loaded(1)))

        val before = (pager.adapter as ActivityPagerAdapter).getItem(0)
        // The configure-tabs broadcast rebuilds the pager's pages, which shows up as a new
        // fragment for page 0.
        main.sendBroadcast(Intent(MainActivity.ACTION_CONFIGURE_TABS))
        waitUntil { (pager.adapter as ActivityPagerAdapter).getItem(0) !== before }
    }
}
