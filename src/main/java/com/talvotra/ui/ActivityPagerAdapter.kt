/*
 * Pager adapter that serves fragments and tab titles by position from its own list of
 * TabbedFragment entries. The list is replaced wholesale through updateFragments.
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the page currently shown reach the resumed
 * state.
 */
package com.talvotra.ui

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.talvotra.models.TabbedFragment

class ActivityPagerAdapter(private val context: Context, fm: FragmentManager): FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private var mFragmentList: ArrayList<TabbedFragment> = ArrayList()

    override fun getCount(): Int {
        return mFragmentList.size
    }

    override fun getItem(position: Int): Fragment{
        return mFragmentList[position].fragment
    }

    override fun getPageTitle(position: Int): CharSequence{
        return mFragmentList[position].title
    }

    /**
     * Copies the entries instead of keeping the caller's list, so later changes to that list don't
     * reach the pager until this is called again.
     */
    fun updateFragments(fragments: ArrayList<TabbedFragment>) {
        mFragmentList.clear()
        mFragmentList.addAll(fragments)

        // Tells the pager to query getCount again; without this it would keep using the old page
        // count.
        notifyDataSetChanged()
    }
}
