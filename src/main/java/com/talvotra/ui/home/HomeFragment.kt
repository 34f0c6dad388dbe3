/*
 * Shows a tab strip bound to a ViewPager whose pages come from the fragment list in the
 * activity-scoped HomeViewModel. Each resume registers a broadcast receiver and asks the view
 * model to fetch the tab list, and the view model's LiveData then pushes the new fragments into
 * the pager adapter. While resumed, broadcasts can jump to the first page or refetch the tabs, and
 * the receiver is unregistered on pause.
 */
package com.talvotra.ui.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.viewpager.widget.ViewPager
import com.IxvaVio.R
import com.talvotra.ui.ActivityPagerAdapter
import com.talvotra.ui.CarrotBaseFragment
import com.talvotra.ui.login.UserAuthViewModel
import com.google.android.material.tabs.TabLayout

class HomeFragment : CarrotBaseFragment() {

    private val TAG = "CARROT-HOME_FRAGMENT"

    private lateinit var pagerAdapter: ActivityPagerAdapter
    private lateinit var viewPager: ViewPager
    private var initialized = false

    private val homeViewModel: HomeViewModel by activityViewModels()
    private val userAuthViewModel: UserAuthViewModel by activityViewModels()


    /**
     * The receiver is registered only between onResume and onPause, so broadcasts sent while the
     * fragment is paused are lost.
     */
    private val mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when(intent?.action) {
                "com.talvotra.goto.activity.fragment" -> {
                    // Relies on viewPager being set; this holds because the receiver is registered
                    // in onResume, which runs after onCreateView.
                    viewPager.currentItem = 0
                }
                "com.talvotra.rebuildtabs" -> configureTabs()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val root = inflater.inflate(R.layout.fragment_home, container, false)
        val context = requireContext()

        // This observer is attached before pagerAdapter is assigned, which works because LiveData
        // delivers values only once the view lifecycle is started, after onCreateView returns. An
        // empty list, including the initial one, is skipped, so the adapter keeps its current
        // pages.
        homeViewModel.fragments.observe(viewLifecycleOwner, {
            if(it.size>0) {
                pagerAdapter.updateFragments(it)
            }
        })

        pagerAdapter = ActivityPagerAdapter(context, childFragmentManager)
        viewPager = root.findViewById(R.id.activityViewPager)
        viewPager.adapter = pagerAdapter
        val tabs: TabLayout = root.findViewById(R.id.tabs)
        tabs.setupWithViewPager(viewPager)

        return root
    }

    override fun onResume() {
        super.onResume();
        val filter = IntentFilter()
        filter.addAction("com.talvotra.goto.activity.fragment")
        filter.addAction("com.talvotra.rebuildtabs")
        requireContext().registerReceiver(mBroadcastReceiver, filter)
        // Refetches the tabs on every resume, not only the first.
        configureTabs()
    }

    override fun onPause() {
        requireContext().unregisterReceiver(mBroadcastReceiver)
        super.onPause()
    }

    private fun configureTabs(){
        Log.d(TAG, "******** HomeFragment.ConfigureTabs is running.... ")
        // A null login state counts as logged out, so no fetch is made.
        if(userAuthViewModel.loggedIn.value == true){
            homeViewModel.fetchFragmentsFromWebService(requireActivity())
        }
    }

    companion object {
        fun newInstance() =
            HomeFragment().apply {
            }
    }
}
