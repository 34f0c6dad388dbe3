package com.talvotra

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.IxvaVio.R
import com.talvotra.services.PreferenceService
import com.talvotra.ui.introduction.IntroductionActivity
import java.util.Timer
import java.util.TimerTask

class SplashActivity : AppCompatActivity() {
    private val splashTime = 1000L
    private val timer = Timer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // PreferenceService gets a context here, on the first screen, before the layout is set.
        PreferenceService.provideContext(this)
        setContentView(R.layout.activity_splash)

        // TimerTask runs on a background thread, so navigation is posted back to the UI thread.
        timer.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread(Runnable {
                    goToMainActivity()
                })
            }
        }, splashTime)
    }

    internal fun goToMainActivity() {
        // A user who has not opted in to steps sees the introduction first; its Exit opens MainActivity.
        val next = if (PreferenceService.isOptedInSteps()) MainActivity::class.java else IntroductionActivity::class.java
        val intent = Intent(applicationContext, next)
        startActivity(intent)
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        this.finish()

    }

    // A splash closed before the second passes opens nothing.
    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }

}
