/*
 * Hosts the main screen: a toolbar header showing login state, point counts and network status, a
 * bottom navigation bar that swaps three fragments into one container, and the dialogs, sounds and
 * notification channel around them. Header state goes through refreshHeader, which is fed by the
 * login LiveData, a connectivity callback, broadcasts received only between onResume and onPause,
 * and permission or activity results. It throttles itself and, when logged in, fetches the user
 * from NetworkService to fill the counters. A Fitbit redirect intent reaches checkIntent and
 * becomes a token exchange saved through PreferenceService, while Google Fit setup runs from
 * onActivityResult through an optional runtime permission request to onRequestPermissionsResult.
 */
package com.talvotra

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.IxvaVio.R
import com.talvotra.models.apiresponse.UserResponse
import com.talvotra.services.FitbitService
import com.talvotra.services.GoogleFitService
import com.talvotra.services.NetworkService
import com.talvotra.services.PreferenceService
import com.talvotra.ui.activity.ActivityFragment
import com.talvotra.ui.activity.ActivityViewModel
import com.talvotra.ui.home.HomeFragment
import com.talvotra.ui.login.SelectAuthorityActivity
import com.talvotra.ui.login.UserAuthViewModel
import com.talvotra.ui.settings.SettingsFragment
import com.facebook.FacebookSdk
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse

class MainActivity : AppCompatActivity() {

    /**
     * Broadcast actions this activity sends or filters for, the extra key that marks a handled
     * redirect intent, and a permission request code. The receiver filters five of the actions;
     * ACTION_CONFIGURE_TABS is only sent from here, and ACTION_FITBIT_AUTH is matched against the
     * launching intent rather than a broadcast.
     */
    companion object {
        const val ACTION_PUSH_NOTIFICATION = "com.talvotra.pushnotification"
        const val ACTION_COIN_UPDATE = "com.talvotra.coinupdate"
        const val ACTION_PUSH_FRAGMENT = "PUSH_FRAGMENT"
        const val ACTION_AUTH_CHANGE = "com.talvotra.authchange"
        const val ACTION_LOGOUT = "FORCE_LOGOUT"
        const val ACTION_FITBIT_AUTH = "com.talvotra.fitbitauth"
        const val ACTION_INTRO_NEXT_BUTTON = "com.talvotra.intronextbutton"
        const val ACTION_CONFIGURE_TABS = "com.talvotra.rebuildtabs"
        const val ACTION_GOTO_ACTIVITY_FRAGMENT = "com.talvotra.goto.activity.fragment"


        const val USED_INTENT =
            "USED_INTENT"

        /**
         * Request code passed to requestPermissions for ACTIVITY_RECOGNITION;
         * onRequestPermissionsResult ignores every other code.
         */
        const val FIT_PERMISSION_CODE = 1201
    }

    /**
     * Login state as last seen from the view model, or forced to false by a logout broadcast;
     * refreshHeader compares it with loggedInLastRefresh to decide whether a call inside the
     * 5-second window must still run.
     */
    private var isLoggedIn = false
    private var loggedInLastRefresh = false
    private val TAG = "CARROT-MAIN_ACTIVITY"

    /**
     * Starts at LocalDateTime.MIN so the first refreshHeader call is never throttled: the seconds
     * from MIN to now are far above 5 and still fit in a Long.
     */
    private var lastHeaderRefresh: LocalDateTime = LocalDateTime.MIN
    /**
     * Assumed connected at start, so an onAvailable before any onLost leaves it unchanged and
     * triggers no refresh; only a real transition does.
     */
    private var isNetworkConnected: Boolean = true
    /**
     * Kept so onDestroy can unregister the same callback object that
     * setupNetworkConnectivityChecker registered.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private lateinit var bottomNavigation: BottomNavigationView

    private val activityViewModel: ActivityViewModel by viewModels()
    private val userAuthViewModel: UserAuthViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set up here and torn down in onDestroy; handleFitbitAuthorizationResponse reads
        // FitbitService.authService and does nothing while it is null.
        FitbitService.initializeOauthService(this)
        // The view models below use the Facebook SDK's LoginManager, which needs the SDK set up.
        FacebookSdk.sdkInitialize(applicationContext)
        PreferenceService.provideContext(this);

        isLoggedIn = userAuthViewModel.loggedIn.value ?: false
        // LiveData delivers the current value once the activity is started and again on each
        // change, so every login change reaches refreshHeader, whose throttle lets a changed state
        // through even within 5 seconds.
        userAuthViewModel.loggedIn.observe(this) {
            Log.d(TAG, "***** isLoggedInChanged ****")
            isLoggedIn = it
            refreshHeader()
        }

        isLoggedIn =
            userAuthViewModel.loggedIn.value
                ?: false  // TODO: isLoggedIn should be the only loggedIn
        //       value to reference, so we really only have one source of truth.
        setContentView(R.layout.activity_main)

        // toolbar
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // start on the activity page
        bottomNavigation = findViewById(R.id.bottom_navigation)
        // Set before the listener is attached, so it marks the tab without running selectTab; the
        // first fragment is therefore placed explicitly at the end of onCreate.
        bottomNavigation.selectedItemId = R.id.page_activity
        bottomNavigation.setOnItemSelectedListener { item ->
            selectTab(item.itemId)
            true
        }

        // for displaying heads up notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.default_notification_channel_name)
            val importanceHigh = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(getString(R.string.default_notification_channel_id), name, importanceHigh).apply {
                enableLights(true)
                enableVibration(true)
                lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            }

            // Register the channel with the system
            val notificationManager: NotificationManager? =
                getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }

        // Log any data accompanying a tapped notification message.
        val intent = this.intent
        // Only logs the launch extras; broadcast push payloads are shown as dialogs by
        // handlePushPayload instead.
        val bundle = intent.extras
        if (bundle != null) {
            for (key in bundle.keySet()) {
                Log.d(TAG, "Key: $key Value: ${intent.extras?.get(key)}")
            }
        }

        setupNetworkConnectivityChecker()

        findViewById<ImageButton>(R.id.btnGoalCoin).setOnClickListener {
            // Each tap creates its own player and releases it when playback completes, so rapid
            // taps play overlapping sounds rather than sharing one player.
            val sound: MediaPlayer = MediaPlayer.create(this, R.raw.sound_goal_reward_button)
            sound.setOnCompletionListener { it.release() }
            sound.start()
            val title = getString(R.string.text_goalcoins)
            val message = getString(R.string.text_goalcoinsexp)
            showMessage(title, message)
        }

        findViewById<ImageButton>(R.id.btnRewardPoint).setOnClickListener {
            val sound: MediaPlayer = MediaPlayer.create(this, R.raw.sound_goal_reward_button)
            sound.setOnCompletionListener { it.release() }
            sound.start()
            val title = getString(R.string.text_goalpoints)
            val message = getString(R.string.text_goalpointsexp)
            showMessage(title, message)
        }

        findViewById<Button>(R.id.btnLogin).setOnClickListener {
            login()
        }

        // commitAllowingStateLoss lets the replace go through even after state has been saved, at
        // the cost of the transaction not being restored in that case.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, ActivityFragment())
            .commitAllowingStateLoss()
    }

    /**
     * Builds a new fragment on each selection; any item other than activity or rewards falls
     * through to SettingsFragment. The replace is not added to the back stack, so the up button is
     * forced hidden.
     */
    private fun selectTab(itemId: Int) {
        val fragment = when (itemId) {
            R.id.page_activity -> ActivityFragment()
            R.id.page_rewards -> HomeFragment()
            else -> SettingsFragment()
        }
        showHideBackButton(false)
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commitAllowingStateLoss()
    }

    /**
     * With no argument the up button follows the back stack, for example a count of 1 shows it and
     * 0 hides it; passing true or false overrides that.
     */
    fun showHideBackButton(newState: Boolean? = null) {
        val backbutton: Boolean =
            newState ?: (supportFragmentManager.backStackEntryCount != 0)
        supportActionBar?.setDisplayHomeAsUpEnabled(backbutton)
        supportActionBar?.setDisplayShowHomeEnabled(backbutton)
    }

    /**
     * Pops the back stack, or leaves the activity when it is empty, then recomputes the up button
     * from the new back-stack count.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        showHideBackButton()
        return true
    }

    /**
     * Undoes the setup from onCreate; without unregistering, the connectivity callback would stay
     * registered with the system and keep referencing this activity.
     */
    override fun onDestroy() {
        FitbitService.tearDownOauthService()
        networkCallback?.let { (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(it) }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        PreferenceService.provideContext(this);
        NetworkService.updatePushToken()

        Firebase.auth.currentUser

        // Registered here and unregistered in onPause, so these broadcasts are handled only while
        // the activity is in the foreground; any sent while paused are not delivered to it.
        val intentFilter = IntentFilter().apply {
            addAction(ACTION_PUSH_NOTIFICATION)
            addAction(ACTION_COIN_UPDATE)
            addAction(ACTION_PUSH_FRAGMENT)
            addAction(ACTION_AUTH_CHANGE)
            addAction(ACTION_LOGOUT)
        }

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app and the system;
        // ContextCompat applies the flag on platform versions that accept it.
        ContextCompat.registerReceiver(
            this,
            mBroadcastReceiver,
            intentFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // Runs on every resume; refreshHeader skips it if a refresh happened under 5 seconds ago
        // with the same login state.
        refreshHeader()

    }

    override fun onPause() {
        unregisterReceiver(mBroadcastReceiver);
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        // getIntent returns the intent that started the activity, so every onStart sees the same
        // object; the USED_INTENT extra added by checkIntent keeps a Fitbit redirect from being
        // exchanged twice.
        val intent: Intent? = getIntent()
        checkIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        checkIntent(intent)
    }

    /**
     * Only ACTION_FITBIT_AUTH is acted on; null or other actions are ignored. The intent is tagged
     * with USED_INTENT right after the exchange starts, so a later check of the same Intent object
     * skips it.
     */
    private fun checkIntent(intent: Intent?) {
        if (intent != null) {
            val action = intent.action
            if (action != null) {
                Log.i(TAG,"checkIntent: $action");
                when (action) {
                    ACTION_FITBIT_AUTH -> {
                        // Redirect is handled by the AppAuth library, not the system, so onNewIntent will be called
                        // only if the singleInstance, singleTop, or singleTask launchMode is set. Otherwise the redirect
                        // intent will be treated like every other new intent.
                        if (!(intent.hasExtra(USED_INTENT))) {
                            handleFitbitAuthorizationResponse(intent)
                            intent.putExtra(USED_INTENT, true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds an AuthState from the redirect's response and error, then exchanges the authorization
     * code for tokens. Only a non-null response with an available auth service starts the
     * exchange; a redirect carrying only an error is wrapped and then dropped. On success the
     * token response is merged into the AuthState, saved through PreferenceService and
     * hasFitbitToken is set true; both failure paths only log.
     */
    private fun handleFitbitAuthorizationResponse(intent: Intent) {
        val authorizationResponse = AuthorizationResponse.fromIntent(intent)
        val error = AuthorizationException.fromIntent(intent)
        val authState = AuthState(authorizationResponse, error)

        if (authorizationResponse != null) {
            Log.i("CARROT-Fitbit", "Handling fitbit authorization response");
            var authService = FitbitService.authService;
            if (authService != null) {
                // The callback runs once the request completes, so the state update and save
                // happen after this method has returned.
                authService.performTokenRequest(authorizationResponse.createTokenExchangeRequest()) { tokenResponse, authException ->
                    if (authException != null) {
                        Log.e(
                            "CARROT-Fitbit",
                            "Fitbit Token Exchange failed: ${authException.localizedMessage}"
                        );
                    } else {
                        if (tokenResponse != null) {
                            Log.i(
                                "CARROT-Fitbit",
                                "FITBIT Token Response received"
                            );
                            authState.update(tokenResponse, authException)

                            // Save the updated authState
                            Log.i("CARROT-Fitbit", "Saving updated state after performActionWithFreshTokens");
                            PreferenceService.saveFitbitAuthState(authState)
                            userAuthViewModel.hasFitbitToken.value = true
                        } else {
                            Log.e(
                                "CARROT-Fitbit",
                                "Fitbit Token Exchange failed with null token response"
                            );
                        }
                    }
                }
            }
        }
    }

    /**
     * Title defaults to the text_carrot string and body to empty, and blank values never replace
     * them. Null values are skipped and every other value is cast to String. Example: title ""
     * with body "Steps logged" shows the default title and "Steps logged"; a payload with only a
     * title shows nothing because the body stays blank.
     */
    private fun handlePushPayload(extras: Bundle?) {
        if (extras != null) {
            var title: String = getString(R.string.text_carrot)
            var body: String = ""
            for (key in extras.keySet()) {
                val value: Any = extras.get(key) ?: continue
                value as String
                Log.d(TAG, "Key: $key Value: $value")
                if (key == "body" && value.isNotBlank()) body = value
                if (key == "title" && value.isNotBlank()) title = value
            }
            if (body.isNotBlank())
                runOnUiThread {
                    showMessage(title, body)
                }
        }
    }

    /**
     * The coin counters are filled by the user fetch in refreshHeader, so an update just re-runs
     * it; a call within 5 seconds of the last refresh with the same login state is skipped.
     */
    private fun handleCoinUpdate() {
        runOnUiThread {
            refreshHeader()
        }
    }

    /**
     * The request has no constraints, so every network type is watched. Each callback changes
     * isNetworkConnected only on a real transition and then refreshes the header; refreshHeader
     * posts its view work with runOnUiThread, so it can be called from the callback's thread.
     */
    private fun setupNetworkConnectivityChecker() {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder().build(),
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    Log.i("Carrot-HeadingVisibility", "onAvailable")
                    if (!isNetworkConnected) {
                        isNetworkConnected = true
                        refreshHeader()
                    }
                }

                // onLost is reported per network, so losing one of several networks still sets the
                // flag false until the next onAvailable.
                override fun onLost(network: Network) {
                    Log.i("Carrot-HeadingVisibility", "onLost")
                    if (isNetworkConnected) {
                        isNetworkConnected = false
                        refreshHeader()
                    }
                }
            }.also { networkCallback = it })
    }

    /**
     * Handles the Google Fit sign-in result; any result other than RESULT_OK disables Google Fit.
     * On success API 29 and above need the ACTIVITY_RECOGNITION runtime permission: if missing it
     * is requested and the flow continues in onRequestPermissionsResult. If it is granted, or
     * below API 29 where it is not a runtime permission, data is subscribed, the preference
     * enabled, and the view model and navigation updated. Other request codes get only the super
     * call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(
            TAG,
            "OnActivityResult called. requestCode=${requestCode},  resultCode=${resultCode}"
        )
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            GoogleFitService.PERMISSIONS_REQUEST_CODE -> {
                Log.i("CARROT-GoogleFit", "Fit Login activity result returns: " + resultCode);
                if (resultCode != RESULT_OK) {
                    PreferenceService.enableGoogleFit(false)
                    runOnUiThread {
                        activityViewModel.googleFitAuthorized.value = false

                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Check auth for API Level >= 29, ask for permission
                        if (checkSelfPermission("android.permission.ACTIVITY_RECOGNITION")
                            != PackageManager.PERMISSION_GRANTED
                        ) {
                            requestPermissions(arrayOf("android.permission.ACTIVITY_RECOGNITION"), FIT_PERMISSION_CODE);
                        } else {
                            GoogleFitService.subscribeGoogleFitData(this);
                            PreferenceService.enableGoogleFit(true)
                            runOnUiThread {
                                activityViewModel.googleFitAuthorized.value = true
                                configureBottomNavigation()
                            }
                        }
                    } else {
                        // OS is below API 29, assume user has GFIT activity recognition enabled.
                        GoogleFitService.subscribeGoogleFitData(this);
                        PreferenceService.enableGoogleFit(true)
                        runOnUiThread {
                            activityViewModel.googleFitAuthorized.value = true
                            configureBottomNavigation()
                        }
                    }
                }
            }
        }
    }

    /**
     * Finishes the permission step started in onActivityResult. An empty grantResults, as when the
     * request is interrupted, counts as denied, same as an explicit denial; both outcomes store
     * the preference, update the view model and rebuild the bottom navigation.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Based on requestCode, determine what this relates to.
        if (requestCode == FIT_PERMISSION_CODE) {
            if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                //  Permission Granted
                Log.i(TAG, "Google Fit Permission Granted")

                PreferenceService.enableGoogleFit(true)
                GoogleFitService.subscribeGoogleFitData(this);
                runOnUiThread {
                    activityViewModel.googleFitAuthorized.value = true
                    configureBottomNavigation()
                }
            } else {
                // Permission Denied.
                Log.i(TAG, "Google Fit Permission Denied")
                PreferenceService.enableGoogleFit(false)
                runOnUiThread {
                    activityViewModel.googleFitAuthorized.value = false
                    configureBottomNavigation()
                }
            }
            return
        }
    }

    /**
     * Swaps between the normal header bar and the error bar. Only refreshHeader's user fetch calls
     * this, so the error bar appears after a failed fetch while logged in, not directly from the
     * network callback.
     */
    private fun configureHeadingVisibility(networkConnected: Boolean) {
        runOnUiThread {
            if (networkConnected) {
                findViewById<TextView>(R.id.noNetworkStatusBar).text = ""
                findViewById<ConstraintLayout>(R.id.haveNetworkStatusBar).visibility = View.VISIBLE
                findViewById<TextView>(R.id.noNetworkStatusBar).visibility = View.GONE


            } else {
                findViewById<TextView>(R.id.noNetworkStatusBar).text =
                    "Connection Error" // TODO: String Table this
                findViewById<ConstraintLayout>(R.id.haveNetworkStatusBar).visibility = View.GONE
                findViewById<TextView>(R.id.noNetworkStatusBar).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Logged in shows the point and coin counters and the logo and hides the login button; logged
     * out does the reverse. runOnUiThread runs the block at once when already on the main thread,
     * as when refreshHeader calls this.
     */
    private fun setHeaderAuthenticated(isAuthenticated: Boolean) {
        runOnUiThread {
            if (isAuthenticated) {
                findViewById<Button>(R.id.btnLogin).visibility = View.GONE
                findViewById<LinearLayout>(R.id.rewardPointLayout).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.headingCarrotLogo).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.goalCoinLayout).visibility = View.VISIBLE

            } else {
                findViewById<Button>(R.id.btnLogin).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.rewardPointLayout).visibility = View.GONE
                findViewById<ImageView>(R.id.headingCarrotLogo).visibility = View.GONE
                findViewById<LinearLayout>(R.id.goalCoinLayout).visibility = View.GONE

            }

        }
    }

    /**
     * Starts SelectAuthorityActivity from the application context and expects no result back.
     */
    private fun login() {
        startActivity(Intent(applicationContext, SelectAuthorityActivity::class.java))
    }

    /**
     * Refreshes at most once per 5 seconds unless the login state changed; isForcingLogout sets
     * isLoggedIn false first, so a logged-in user always gets the forced refresh. Example: a
     * refresh at t=0 and a call at t=4 with the same state returns early (until truncates, so 4.9
     * s also counts as 4), while a call at t=5, or one after login flipped, proceeds. If the user
     * is already logged out within the window, the reset to the activity tab below is skipped too.
     */
    private fun refreshHeader(isForcingLogout: Boolean = false) {

        if (isForcingLogout) {
            isLoggedIn = false
        }

        if ((lastHeaderRefresh.until(
                LocalDateTime.now(),
                ChronoUnit.SECONDS
            ) < 5) && (isLoggedIn == loggedInLastRefresh)
        ) {
            // Refresh at most every 5 seconds unless the login state changed since the last refresh
            return
        }

        lastHeaderRefresh = LocalDateTime.now()
        loggedInLastRefresh = isLoggedIn
        if (loggedInLastRefresh) {
            runOnUiThread {
                setHeaderAuthenticated(true)
                configureBottomNavigation()
            }

            // Asynchronous: the header already shows the logged-in layout while the counts arrive
            // later. A successful response restores the normal header bar, stores the wellness URL
            // and fills both counters before broadcasting ACTION_CONFIGURE_TABS; a failed one
            // shows the error bar and leaves the old counts in place.
            NetworkService.getUser { user: UserResponse ->
                if (user.apiSuccess) {
                    configureHeadingVisibility(true)
                    PreferenceService.setWellnessUrl(user.data.wellnessUrl)
                    runOnUiThread {
                        findViewById<TextView>(R.id.rewardPointCount).text =
                            user.data.formattedRewardPoints()
                        findViewById<TextView>(R.id.txtGoalCoinCount).text =
                            user.data.formattedGoalPoints()
                        configureTabs()
                    }
                } else {
                    configureHeadingVisibility(false)
                }
            }
        } else {
            // Nothing is fetched when logged out, so the tab rebuild is broadcast straight away.
            runOnUiThread {
                setHeaderAuthenticated(false)
                configureBottomNavigation()
                configureTabs()
            }
        }
        if (isForcingLogout) {
            runOnUiThread {
                bottomNavigation.selectedItemId=R.id.page_activity
            }
        }
    }

    /**
     * The rewards tab is visible only when logged in. This always switches the content and the
     * selected tab back to the activity fragment.
     */
    private fun configureBottomNavigation(){
        bottomNavigation.menu.findItem(R.id.page_rewards).isVisible =
            (isLoggedIn)
        bottomNavigation.invalidate()
        bottomNavigation.selectedItemId = R.id.page_activity
    }

    /**
     * Sends a broadcast with only an action; this activity's receiver does not filter for it, so
     * the rebuild is left to whatever registers for ACTION_CONFIGURE_TABS.
     */
    private fun configureTabs() {
        val i = Intent()
        i.action = ACTION_CONFIGURE_TABS
        sendBroadcast(i)
    }

    /**
     * Back presses and outside taps don't dismiss the dialog; only OK closes it, then completion,
     * if given, receives true. Every call here passes no completion.
     */
    private fun showMessage(
        title: String,
        message: String,
        completion: ((Boolean) -> Unit)? = null
    ) {
        runOnUiThread {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.text_ok)) { _: DialogInterface, _: Int ->
                    completion?.invoke(true);
                }
            val alert: AlertDialog = builder.create()
            alert.setTitle(title)
            alert.show()
        }
    }

    /**
     * Logout forces a refresh through isForcingLogout, auth change runs a normal throttled
     * refresh, push payloads become dialogs, coin updates refresh the header, and a pushed
     * fragment recomputes the up button from the back stack. A null or unknown action has no
     * effect.
     */
    private val mBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                ACTION_LOGOUT -> {
                    refreshHeader(true)
                }
                ACTION_AUTH_CHANGE -> {
                    refreshHeader()
                }
                ACTION_PUSH_NOTIFICATION -> {
                    handlePushPayload(intent?.extras)
                }
                ACTION_COIN_UPDATE -> {
                    handleCoinUpdate()
                }
                ACTION_PUSH_FRAGMENT -> {
                    showHideBackButton()
                }
            }
        }
    }
}
