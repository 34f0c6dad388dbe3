/*
 * Drives the three sign-in paths end to end under Robolectric: phone-number login checked against
 * the codes PhoneAuthProvider records, Facebook login through a result handed back to the chooser,
 * and Fitbit authorization started from the data-source settings switch. The private helpers chain
 * screens by taking each activity's next started intent and building the following activity from
 * it, so openPhoneLogin depends on openChooser, which depends on AppTest's launchMain. Each test
 * reads FirebaseAuth's current user or PreferenceService right after its flow ends. installBrowser
 * has to run before the Fitbit switch is tapped.
 */
package com.talvotra

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.IxvaVio.R
import com.facebook.login.facebookLoginResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthProvider
import com.talvotra.services.NetworkService
import com.talvotra.services.PreferenceService
import com.talvotra.ui.activity.ActivityViewModel
import com.talvotra.ui.login.PhoneLoginActivity
import com.talvotra.ui.login.SelectAuthorityActivity
import com.talvotra.ui.settings.SettingsDataSourceFragment
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.GrantTypeValues
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.host.FitbitServer
import java.time.LocalDate

/** The Fitbit source, phone login and Facebook login. */
class SignInTest : AppTest() {

    /**
     * Clicks the main screen's login button and builds the chooser from the intent that click
     * started; nextStartedActivity removes that intent from the queue, so each started intent can
     * be taken only once.
     */
    private fun openChooser(): SelectAuthorityActivity {
        val main = launchMain()
        main.findViewById<Button>(R.id.btnLogin).performClick()
        return Robolectric.buildActivity(SelectAuthorityActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun openPhoneLogin(): ActivityController<PhoneLoginActivity> {
        val chooser = openChooser()
        chooser.findViewById<Button>(R.id.btnLoginNumber).performClick()
        // The chooser finishes itself as it hands over to phone login; this is checked before its
        // started intent is read.
        assertTrue(chooser.isFinishing)
        return Robolectric.buildActivity(PhoneLoginActivity::class.java, shadowOf(chooser).nextStartedActivity).setup()
    }

    private fun PhoneLoginActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * tap follows the click with waitUntil on a condition that is already true, so callers can
     * read txtErrorOutput as soon as tap returns.
     */
    private fun PhoneLoginActivity.tap(id: Int) = findViewById<Button>(id).performClick().also { waitUntil { true } }
    private fun PhoneLoginActivity.output() = findViewById<TextView>(R.id.txtErrorOutput).text.toString()
    /**
     * Reads the message of the most recent dialog; it fails if no dialog has been shown yet.
     */
    private fun latestMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun phoneLoginSendsACodeAndSignsInWithIt() {
        val login = openPhoneLogin().get()
        login.type(R.id.txtPhoneNumber, "2025550123")
        login.tap(R.id.btnSendCode)
        assertEquals(login.getString(R.string.status_code_sent), login.output())
        // A sent code both reports status_code_sent and reveals the confirmation panel.
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.panelEnterConfirmationCode).visibility)

        // Continue with the code field still empty is rejected with code_cannot_be_empty.
        login.tap(R.id.btnContinue)
        assertEquals(login.getString(R.string.code_cannot_be_empty), login.output())

        val code = PhoneAuthProvider.lastCodeSentTo("+12025550123")!!
        // Types a code that cannot match: if the real code is 000000 the test types 111111,
        // otherwise it types 000000, so this attempt fails either way.
        login.type(R.id.txtConfirmationCode, if (code == "000000") "111111" else "000000")
        login.tap(R.id.btnContinue)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(latestMessage().startsWith("Login error"))
        // A failed code leaves FirebaseAuth with no signed-in user.
        assertEquals(null, FirebaseAuth.getInstance().currentUser)

        // Clearing the output first means the next assertion proves the resend wrote
        // status_code_sent again, rather than the earlier send's text still showing.
        login.findViewById<TextView>(R.id.txtErrorOutput).text = ""
        login.tap(R.id.btnResendCode)
        assertEquals(login.getString(R.string.status_code_sent), login.output())

        // lastCodeSentTo is read again after the resend, so the newest code is the one typed.
        login.type(R.id.txtConfirmationCode, PhoneAuthProvider.lastCodeSentTo("+12025550123")!!)
        login.tap(R.id.btnContinue)
        waitUntil { login.isFinishing }
        assertEquals("+12025550123", FirebaseAuth.getInstance().currentUser!!.phoneNumber)
        // The intent the login screen started as it finished is given to launchMain, so the main
        // screen is checked as the flow leaves it: login hidden, rewards shown.
        val main = launchMain(shadowOf(login).nextStartedActivity)
        assertEquals(View.GONE, main.findViewById<Button>(R.id.btnLogin).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.rewardPointLayout).visibility)
    }

    @Test
    fun phoneLoginRejectsAnInvalidNumber() {
        val controller = openPhoneLogin()
        val login = controller.get()
        login.type(R.id.txtPhoneNumber, "12")
        login.tap(R.id.btnSendCode)
        assertEquals(login.getString(R.string.login_invalid_phone_number), login.output())
        // An invalid number is reported twice, inline and in a dialog, with the same text.
        assertEquals(login.getString(R.string.login_invalid_phone_number), latestMessage())

        // With the number corrected, leaving and returning sends the code to it, country code and all.
        login.type(R.id.txtPhoneNumber, "2025550123")
        // Only the lifecycle cycle triggers the send here, since btnSendCode is not tapped again;
        // the wait passes once a code is recorded for the local digits with +1 in front.
        controller.pause().stop().restart().start().resume()
        waitUntil { PhoneAuthProvider.lastCodeSentTo("+12025550123") != null }
    }

    @Test
    fun facebookLoginSignsInAndReturnsToMain() {
        val chooser = openChooser()
        chooser.findViewById<Button>(R.id.btnLoginFacebook).performClick()
        // nextStartedActivityForResult keeps the request, so receiveResult can route the reply to
        // the chooser's result handler.
        val facebookScreen = shadowOf(chooser).nextStartedActivityForResult
        assertEquals("com.facebook.FacebookActivity", facebookScreen.intent.component?.className)
        // Answers the Facebook screen's own intent with RESULT_OK and the data facebookLoginResult
        // builds from the token and id given.
        shadowOf(chooser).receiveResult(facebookScreen.intent, Activity.RESULT_OK, facebookLoginResult("fb-token", "1001"))
        waitUntil { chooser.isFinishing }
        val user = FirebaseAuth.getInstance().currentUser!!
        // The assertion depends on providerData listing firebase ahead of facebook.com.
        assertEquals(listOf("firebase", "facebook.com"), user.providerData.map { it.providerId })
        assertEquals(MainActivity::class.java.name, shadowOf(chooser).nextStartedActivity.component?.className)
    }

    @Test
    fun fitbitAuthorizesReadsItsStepsAndIsForgottenWhenSwitchedOff() {
        // Registers a handler for browsable http intents before the switch is tapped.
        installBrowser()
        val main = launchMain()
        // commitNow attaches the settings fragment synchronously, so its switch can be found on
        // the next line.
        main.supportFragmentManager.beginTransaction().replace(R.id.fragment_container, SettingsDataSourceFragment()).commitNow()
        main.findViewById<SwitchCompat>(R.id.switchDataFitBit).performClick()
        val authorization = shadowOf(main).nextStartedActivity
        assertEquals("net.openid.appauth.AuthorizationManagementActivity", authorization.component?.className)

        // The user turns Fitbit's page down; its redirect reaches MainActivity's handler.
        val redirect = AuthorizationException.AuthorizationRequestErrors.ACCESS_DENIED.toIntent().setAction(MainActivity.ACTION_FITBIT_AUTH)
        // Confirms the manifest routes ACTION_FITBIT_AUTH to MainActivity before launching with
        // the redirect.
        assertEquals(MainActivity::class.java.name, main.packageManager.resolveActivity(redirect, 0)!!.activityInfo.name)
        launchMain(redirect)
        // The extra is checked on the same Intent object that was passed to launchMain, so
        // MainActivity marked it while handling it.
        assertTrue(redirect.hasExtra(MainActivity.USED_INTENT))

        // Fitbit's token endpoint is not rebuilt: the state its exchange would have saved.
        val fitbit = FitbitServer.start()
        // Points NetworkService at the local FitbitServer, seeded with user FB1, access token
        // fitbit-access and 7777 steps for today.
        NetworkService.fitbitApiUrl = fitbit.url
        fitbit.addUser("fitbit-access", "FB1")
        fitbit.recordSteps("FB1", LocalDate.now(), 7777)
        val config = AuthorizationServiceConfiguration(Uri.parse("https://fitbit.example/authorize"), Uri.parse("https://fitbit.example/token"))
        // The configuration and refresh-token request only give TokenResponse.Builder a request to
        // build from.
        val exchange = TokenRequest.Builder(config, "client").setGrantType(GrantTypeValues.REFRESH_TOKEN).setRefreshToken("refresh").build()
        // Saves an access token that expires one hour (3,600,000 ms) from now, with user_id FB1
        // matching the user the server was seeded with.
        PreferenceService.saveFitbitAuthState(AuthState().apply {
            update(TokenResponse.Builder(exchange).setAccessToken("fitbit-access")
                .setAccessTokenExpirationTime(System.currentTimeMillis() + 3600000)
                .setAdditionalParameters(mapOf("user_id" to "FB1")).build(), null)
        })
        // Google Fit is disabled, so the 7777 the test waits for is the figure given to
        // FitbitServer.
        PreferenceService.enableGoogleFit(false)
        val fetching = launchMain()
        fetching.findViewById<Button>(R.id.btnGetStepGoal).performClick()
        waitUntil { fetching.findViewById<TextView>(R.id.txtActivityTodayValue).text == "7777" }

        fetching.supportFragmentManager.beginTransaction().replace(R.id.fragment_container, SettingsDataSourceFragment()).commitNow()
        val fitbitSwitch = fetching.findViewById<SwitchCompat>(R.id.switchDataFitBit)
        assertTrue(fitbitSwitch.isChecked)
        // Clicking the checked switch turns Fitbit off, and the saved auth is gone straight after
        // the click.
        fitbitSwitch.performClick()
        assertFalse(PreferenceService.hasFitbitAuth())
        var fetched: Boolean? = null
        // The assertion right after this call requires the callback to have run before
        // fetchFitbitData returns.
        ActivityViewModel().fetchFitbitData(fetching) { fetched = it }
        assertEquals(false, fetched)
        // Stops the server, since nothing else in the test stops it.
        fitbit.stop()
    }

    /** Plays the device's browser, which AppAuth opens for Fitbit's sign-in page. */
    private fun installBrowser() {
        val pm = shadowOf(context.packageManager)
        // Installs a package that the resolve info below can point at.
        pm.installPackage(PackageInfo().apply {
            packageName = "org.example.browser"
            signatures = arrayOf(Signature("00"))
            applicationInfo = ApplicationInfo().apply { packageName = "org.example.browser" }
        })
        // The intent is keyed on an http URI with the BROWSABLE category; the filter accepts both
        // http and https.
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.fromParts("http", "", null)).addCategory(Intent.CATEGORY_BROWSABLE),
            ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = "org.example.browser"; name = "Browser" }
                filter = IntentFilter(Intent.ACTION_VIEW).apply {
                    addCategory(Intent.CATEGORY_BROWSABLE)
                    addDataScheme("http")
                    addDataScheme("https")
                }
            })
    }
}
