package com.talvotra

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.IxvaVio.R
import com.talvotra.services.PreferenceService
import java.util.Timer
import java.util.TimerTask

class SplashActivity : AppCompatActivity() {
    private val splashTime = 1000.toLong()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // PreferenceService gets a context here, on the first screen, before the layout is set.
        PreferenceService.provideContext(this)
        setContentView(R.layout.activity_splash)

        val timer = Timer()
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
        val intent = Intent(applicationContext, MainActivity::class.java)
        startActivity(intent)
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        this.finish()

    }

}
