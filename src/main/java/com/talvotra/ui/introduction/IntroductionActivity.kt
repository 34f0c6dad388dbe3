/*
 * Hosts the intro ViewPager and moves it forward one page, animated, each time a
 * "com.talvotra.intronextbutton" broadcast arrives, which is how the page fragments' Next buttons
 * drive it. The receiver is registered in onResume and removed in onPause, so presses count only
 * while this activity is in the foreground.
 */
package com.talvotra.ui.introduction

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.IxvaVio.R

class IntroductionActivity : FragmentActivity() {

    private lateinit var pagerAdapter: IntroPagerAdapter
    private lateinit var viewPager: ViewPager


    private val mBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            when (intent?.action) {
                "com.talvotra.intronextbutton" -> {
                    val currentItem = viewPager.currentItem
                    // With three pages the check passes on every page, including the last (2 < 3).
                    // With no adapter the count becomes -1, so it never passes.
                    if (currentItem < (viewPager.adapter?.count ?: -1)) {
                        viewPager.setCurrentItem(viewPager.currentItem + 1, true)
                    }
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_introduction)

        pagerAdapter = IntroPagerAdapter(this, supportFragmentManager)

        viewPager = findViewById(R.id.viewPager)
        viewPager.adapter = pagerAdapter
    }

    override fun onResume() {
        super.onResume()

        val intentFilter = IntentFilter()
        intentFilter.addAction("com.talvotra.intronextbutton")
        this.registerReceiver(mBroadcastReceiver, intentFilter)
    }

    override fun onPause() {
        super.onPause()
        this.unregisterReceiver(mBroadcastReceiver)
    }


}
