/*
 * Supplies the intro pager with three IntroPageFragment pages, one for each position 0 to 2. Only
 * the current page is resumed, and each page title is just "Title" followed by its position.
 */
package com.talvotra.ui.introduction

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class IntroPagerAdapter(private val activity: Activity, fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = 3

    override fun getPageTitle (position: Int): CharSequence? {
        return "Title$position"
    }

    override fun getItem(position: Int): Fragment {
        return IntroPageFragment.newInstance(position)
    }
}
