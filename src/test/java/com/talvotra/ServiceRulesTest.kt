/*
 * Pins down the service and model rules the screens depend on, mostly without UI. It covers
 * NetworkService's replies without a user, on error statuses and per token, PreferenceService's
 * defaults and fallbacks, model parsing and formatting, and UserAuthViewModel's username and
 * credential counts. Backend calls go to the server named by the standin.api_url property, which
 * withBackendAt swaps for a single block. Private members are reached by reflection.
 */
package com.talvotra

import androidx.lifecycle.ViewModelProvider
import com.auth0.android.jwt.JWT
import com.google.firebase.auth.FacebookAuthProvider
import com.sun.net.httpserver.HttpServer
import com.talvotra.models.ActivitySample
import com.talvotra.models.MetricHistoryItem
import com.talvotra.models.apiresponse.ResponseBase
import com.talvotra.models.apiresponse.TabContentResponse
import com.talvotra.models.apiresponse.TabHeadersResponse
import com.talvotra.models.apiresponse.UserResponse
import com.talvotra.models.fitbit.FitbitTrackerStep
import com.talvotra.services.LoginMethod
import com.talvotra.services.NetworkService
import com.talvotra.services.PreferenceService
import com.talvotra.ui.login.UserAuthViewModel
import java.net.InetSocketAddress
import java.time.LocalDate
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** The rules of NetworkService, PreferenceService, the models and UserAuthViewModel that the screens rest on. */
class ServiceRulesTest : AppTest() {

    /**
     * Points NetworkService at another server for the block only; finally restores the test
     * backend's url even when an assertion fails.
     */
    private fun withBackendAt(url: String, block: () -> Unit) {
        val serverUrl = System.getProperty("standin.api_url")
        System.setProperty("standin.api_url", url)
        try { block() } finally { System.setProperty("standin.api_url", serverUrl) }
    }

    @Test
    fun callsWithoutASignedInUserFailAsTheCallersExpect() {
        // Without a signed-in user, the first three calls answer before returning, so their
        // results are read without waiting; the step upload answers later.
        var user: UserResponse? = null
        NetworkService.getUser { user = it }
        assertFalse(user!!.apiSuccess)
        assertEquals("Connection Error", user!!.errorMessage)
        var tabs: TabHeadersResponse? = null
        NetworkService.getTabHeaders { tabs = it }
        assertFalse(tabs!!.success)
        var content: TabContentResponse? = null
        NetworkService.getTabContent(1) { content = it }
        assertFalse(content!!.success)
        var status: Int? = null
        NetworkService.sendUserSteps { status = it }
        waitUntil { status != null }
        // The step upload reports 401 as its status instead.
        assertEquals(401, status)
    }

    @Test
    fun failedRepliesAreReportedAndKeepTheFullHistoryUpload() {
        signIn()
        var missingTab: TabContentResponse? = null
        // The test backend does not know tab 99, so the reply carries its 404.
        NetworkService.getTabContent(99) { missingTab = it }
        waitUntil { missingTab != null }
        assertEquals(404, missingTab!!.httpStatusCode)
        assertFalse(missingTab!!.success)

        // Port 0 takes a free port, and every path answers 500 with a four-byte body.
        val broken = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        broken.createContext("/") { exchange ->
            exchange.sendResponseHeaders(500, 4)
            exchange.responseBody.use { it.write("oops".toByteArray()) }
        }
        broken.start()
        withBackendAt("http://127.0.0.1:${broken.address.port}") {
            var tabs: TabHeadersResponse? = null
            NetworkService.getTabHeaders { tabs = it }
            var status: Int? = null
            NetworkService.sendUserSteps { status = it }
            waitUntil { tabs != null && status != null }
            assertFalse(tabs!!.apiSuccess)
            assertEquals(500, status)
            // A failed upload leaves the full-history flag unset, so the whole history is sent
            // again next time.
            assertFalse(PreferenceService.hasSentFullStepHistory())
        }
        broken.stop(0)
    }

    @Test
    fun backendBaseComesFromTheTokensClaimElseTheDefault() {
        // endpointFor is private, so it is called by reflection with the ID token and an Api.
        val endpointFor = NetworkService::class.java.getDeclaredMethod("endpointFor", String::class.java, NetworkService.Api::class.java)
            .apply { isAccessible = true }
        val user = signIn()
        val task = user.getIdToken(true)
        waitUntil { task.isComplete }
        val token = task.result.token!!
        // The test backend's token carries the base url as a claim, so the path is built on it,
        // with %d left for the caller.
        assertEquals("${backend.url}/Views/%d", endpointFor.invoke(NetworkService, token, NetworkService.Api.ActivityTabDetail))
        // Rebuilds the token with the same header, a payload holding only the subject, and no
        // signature, so the claim is missing.
        val withoutClaim = token.substringBefore('.') + "." +
            android.util.Base64.encodeToString("""{"sub":"${JWT(token).subject}"}""".toByteArray(),
                android.util.Base64.URL_SAFE or android.util.Base64.NO_PADDING or android.util.Base64.NO_WRAP) + "."
        // Without the claim, the default base is used.
        assertEquals("https://api.backend.example/api/user", endpointFor.invoke(NetworkService, withoutClaim, NetworkService.Api.UserInfo))
    }

    @Test
    fun preferencesFallBackAndMapTheirCodes() {
        // On a fresh state, Google Fit counts as enabled and the wellness page falls back to the
        // FAQ page, even after null is stored.
        assertTrue(PreferenceService.googleFitEnabled())
        assertEquals(PreferenceService.getFaqUrl(), PreferenceService.getWellnessUrl())
        PreferenceService.setWellnessUrl(null)
        assertEquals(PreferenceService.getFaqUrl(), PreferenceService.getWellnessUrl())
        // Each login method survives a save followed by a read.
        for (method in LoginMethod.values()) {
            PreferenceService.saveLoginMethod(method)
            assertEquals(method, PreferenceService.getLoginMethod())
        }
        // Writes raw values directly: a code that maps to no login method, and Fitbit data that is
        // not JSON.
        context.getSharedPreferences("com.talvotra.prefs", 0).edit().putInt("LOGIN_METHOD", 7)
            .putString("FITBIT_ENABLED", "not json").commit()
        // An unknown code reads as none.
        assertEquals(LoginMethod.none, PreferenceService.getLoginMethod())
        // The Fitbit flag only checks that something is stored; parsing that value yields null.
        assertTrue(PreferenceService.hasFitbitAuth())
        assertNull(PreferenceService.getFitbitAuthState())

        // Clearing appContext leaves the service without preferences, so writes are ignored and
        // reads return defaults.
        PreferenceService::class.java.getDeclaredField("appContext").apply { isAccessible = true }.set(PreferenceService, null)
        PreferenceService.enableGoogleFit(true)
        assertFalse(PreferenceService.googleFitEnabled())
        assertNull(PreferenceService.getWellnessUrl())
        assertEquals(LoginMethod.none, PreferenceService.getLoginMethod())
        assertEquals(0L, PreferenceService.getLastRefresh())
    }

    @Test
    fun modelsFallBackOnBadInput() {
        // Among these pairs, only 204 with apiSuccess reads as success. 200 fails on apiSuccess,
        // while 404 and 300 fail on their codes.
        assertEquals(listOf(true, false, false, false), listOf(204 to true, 200 to false, 404 to true, 300 to true).map { (code, api) ->
            ResponseBase().apply { httpStatusCode = code; apiSuccess = api }.success
        })
        // A day-first date and a non-numeric value fall back to the extremes and the 0 asserted
        // below.
        val bad = FitbitTrackerStep().apply { dateTime = "17/12/2026"; value = "many" }
        assertEquals(LocalDate.MIN, bad.localDate())
        assertEquals(Date(Long.MIN_VALUE), bad.date())
        assertEquals(0, bad.steps())
        val sample = ActivitySample(LocalDate.now()).apply { steps = 10; stepGoal = 20 }
        // Copying from null leaves the sample unchanged.
        sample.copy(null)
        assertEquals(10 to 20, sample.steps to sample.stepGoal)
    }

    @Test
    fun historyItemsWriteDatesInTheLocalesOrderAndGroupNumbers() {
        val defaultLocale = Locale.getDefault()
        try {
            // Locale.setDefault and the resource qualifiers are set together so both formatting
            // paths see the same locale.
            Locale.setDefault(Locale.US)
            RuntimeEnvironment.setQualifiers("en-rUS")
            val item = MetricHistoryItem(context, LocalDate.of(2026, 3, 5), 12345, 10000)
            // US order puts the month first and pads the day to two digits; numbers get grouping
            // commas.
            assertEquals("3/05", item.shortDateString)
            assertEquals("12,345/10,000", item.formattedMetricVersusGoalString)
            assertEquals("12,345", item.formattedIntegerString)
            RuntimeEnvironment.setQualifiers("en-rGB")
            // British order puts the day first.
            assertEquals("05/03", MetricHistoryItem(context, LocalDate.of(2026, 3, 5), 0, 0).shortDateString)
        } finally {
            // Restoring the default locale keeps later tests from formatting in US style.
            Locale.setDefault(defaultLocale)
        }
    }

    @Test
    fun usernamePrecedenceAndCredentialCount() {
        val user = signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val viewModel = ViewModelProvider(main)[UserAuthViewModel::class.java]
        // The account id arrives from the backend after launch.
        waitUntil { PreferenceService.getCarrotId() > 0 }
        // A positive account id wins over the phone number.
        assertEquals(PreferenceService.getCarrotId().toString(), viewModel.getUsername())
        PreferenceService.saveCarrotId(0)
        // With an id of 0, the phone number is used.
        assertEquals(user.phoneNumber, viewModel.getUsername())
        viewModel.hasPhoneCredential.value = false
        // Without a phone credential, the name falls back to Anonymous.
        assertEquals("Anonymous", viewModel.getUsername())

        // The phone sign-in is the one credential besides the firebase entry.
        assertEquals(1, viewModel.numberNonFirebaseCredentials())
        val link = user.linkWithCredential(FacebookAuthProvider.getCredential("fb-count"))
        waitUntil { link.isComplete }
        // After linking Facebook, the total counts the firebase, phone and Facebook entries, and
        // two of them are not firebase.
        assertEquals(3, viewModel.numCredentials())
        assertEquals(2, viewModel.numberNonFirebaseCredentials())
    }
}
