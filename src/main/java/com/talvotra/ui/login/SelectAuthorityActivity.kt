/*
 * Lets the user choose how to sign in: by Facebook through the view model, or by phone number in
 * PhoneLoginActivity. The choice is saved in PreferenceService first. On each resume the screen
 * reads the saved method back, moves the other option off-screen and shows a button that slides it
 * back in. A "com.talvotra.authchange" broadcast, heard only between onResume and onPause, sends
 * the user on to MainActivity. onActivityResult forwards every result to the view model's
 * callbackManager.
 */
package com.talvotra.ui.login

import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.IxvaVio.R
import com.talvotra.MainActivity
import com.talvotra.services.LoginMethod
import com.talvotra.services.PreferenceService

class SelectAuthorityActivity : AppCompatActivity() {

    /**
     * For example "CARROT-SelectAuthorityActivity", used as the log tag.
     */
    private val TAG = "CARROT-" + this::class.java.simpleName
    private val userAuthViewModel : UserAuthViewModel by viewModels()
    private lateinit var btnLoginFacebook : Button
    private lateinit var btnLoginNumber : Button
    private lateinit var btnShowAllOptions: Button

    /**
     * Any "com.talvotra.authchange" broadcast received while resumed leaves this screen for
     * MainActivity.
     */
    private val mBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            when (intent?.action) {
                "com.talvotra.authchange" -> {
                    gotoMainActivity()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_authority)

        btnLoginFacebook = findViewById<Button>(R.id.btnLoginFacebook).also {
            it.setOnClickListener (View.OnClickListener {
                // Saved before the login starts, so the next onResume treats Facebook as the
                // preferred option.
                PreferenceService.saveLoginMethod(LoginMethod.facebook)
                userAuthViewModel.facebookLogin(this)
            })
        }

        btnLoginNumber = findViewById<Button>(R.id.btnLoginNumber).also {
            it.setOnClickListener (View.OnClickListener {
                PreferenceService.saveLoginMethod(LoginMethod.phoneNumber)
                startActivity( Intent(applicationContext, PhoneLoginActivity::class.java))
                // Finishing means Back from the phone screen does not return here.
                finish()
            })
        }

        btnShowAllOptions = findViewById<Button>(R.id.showOtherLoginOptions).also {
            it.setOnClickListener (View.OnClickListener {
                // Brings back the option that onResume hid. With none nothing moves, and the
                // button is still hidden.
                when (PreferenceService.getLoginMethod()) {
                    LoginMethod.facebook -> {
                        // Undoes the 80 dp lift from onResume and slides the number button back
                        // from the left, each over 400 ms.
                        slideButtonDown(btnLoginFacebook)
                        slideButtonIn(btnLoginNumber)
                        btnShowAllOptions.visibility = View.GONE
                    }
                    LoginMethod.phoneNumber -> {
                        slideButtonIn(btnLoginFacebook)
                        btnShowAllOptions.visibility = View.GONE

                    }
                    LoginMethod.none -> {
                    }
                }
                // Runs after every branch, so the button ends hidden whichever method is saved.
                btnShowAllOptions.visibility = View.GONE
            })
        }
    }

    override fun onResume() {
        super.onResume()

        // Applied again on every resume. The off-screen and lift moves take 0 ms, so the screen
        // opens already showing only the saved option.
        when (PreferenceService.getLoginMethod()) {
            LoginMethod.facebook -> {
                slideButtonOutLeft(btnLoginNumber)
                slideButtonUp(btnLoginFacebook)
                btnShowAllOptions.visibility = View.VISIBLE
            }
            LoginMethod.phoneNumber -> {
                slideButtonOutLeft(btnLoginFacebook)
                btnShowAllOptions.visibility = View.VISIBLE
            }
            LoginMethod.none -> {
                btnShowAllOptions.visibility = View.GONE
            }
        }

        val intentFilter = IntentFilter()
        intentFilter.addAction("com.talvotra.authchange")
        this.registerReceiver(mBroadcastReceiver, intentFilter)
    }

    override fun onPause() {
        // Unregistered before super, pairing with the registration in onResume so the receiver is
        // not left registered while paused.
        this.unregisterReceiver(mBroadcastReceiver)
        super.onPause()
    }

    private fun slideButtonOutLeft(button: Button){
        // Moves the button 1500 px left. With a duration of 0 the jump is instant and shows no
        // motion.
        ObjectAnimator.ofFloat(button, "translationX", -1500f).also {
            // Shift the view off-screen to the left.
            it.duration = 0
            it.start()
        }
    }

    private fun slideButtonIn(button: Button){
        ObjectAnimator.ofFloat(button, "translationX", 0f).also {
            // Shift the view to its normal position on-screen
            it.duration = 400
            it.start()
        }
    }

    private fun slideButtonUp(button: Button){
        // moves a button UP a bit
        resources?.displayMetrics?.let {
            // Converts 80 dp upward into pixels, so at density 2.0 this is -160 px. If
            // displayMetrics is null the button does not move.
            val pixels = it.density * -80f
            ObjectAnimator.ofFloat(button, "translationY", pixels).also {
                it.duration = 0
                it.start()
            }
        }

    }

    private fun slideButtonDown(button: Button){
        // moves a button back DOWN to its normal position
        ObjectAnimator.ofFloat(button, "translationY", 0f).also {
            it.duration = 400
            it.start()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "###### OnActivityResult called. requestCode=${requestCode}, " +
                " resultCode=${resultCode}")
        super.onActivityResult(requestCode, resultCode, data)

        // Every result also goes to the view model's callbackManager after super has handled it.
        userAuthViewModel.callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    private fun gotoMainActivity() {
        startActivity(Intent(applicationContext, MainActivity::class.java))
        // Finishing keeps this screen off the back stack behind MainActivity.
        finish()
    }
}
