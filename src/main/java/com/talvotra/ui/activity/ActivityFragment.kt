/*
 * Shows today's step count, progress toward a step goal and a menu entry that opens the step
 * history. onCreateView binds the views and observes two LiveData values on the activity-scoped
 * ViewModel: new activityData runs refreshActivityStats and a new stepGoal runs refreshGoalStats.
 * Fetches are started by the opt-in button, by onResume and by swipe-to-refresh, and all of them
 * go through startFetchStepData. That method throttles requests with a last-refresh timestamp kept
 * in PreferenceService and may prompt once to install Google Fit before it asks the ViewModel to
 * fetch.
 */
package com.talvotra.ui.activity

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.IxvaVio.R
import com.airbnb.lottie.LottieAnimationView
import com.talvotra.models.ListMenuItem
import com.talvotra.models.MenuItemEnum
import com.talvotra.services.Calculator
import com.talvotra.services.PreferenceService
import com.talvotra.ui.CarrotBaseFragment
import com.talvotra.ui.adapters.ListMenuItemAdapter
import com.talvotra.ui.custom.CircularProgressView
import com.talvotra.ui.metrichistory.MetricHistoryFragment
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import kotlin.math.roundToInt

class ActivityFragment : CarrotBaseFragment() {
    private lateinit var rootView: View
    private lateinit var txtActivityTodayLabel: TextView
    private lateinit var txtActivityTodayValue: TextView
    private lateinit var txtGoalValue: TextView
    private lateinit var progressView: CircularProgressView
    private lateinit var activityMenuListView: ListView
    private lateinit var waitFrame: FrameLayout
    private lateinit var waitAnimation: LottieAnimationView
    private lateinit var stepGoalOutputLayout: LinearLayout
    private lateinit var btnGetStepGoal: Button
    private val TAG: String = "CARROT-ACTIVITY_FRAGMENT"

    /**
     * The same package name is used for the installed-package check and for both store links.
     */
    private val googleFitPackageName = "com.google.android.apps.fitness"

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * activityViewModels() scopes the ViewModel to the host activity, so fragments of the same
     * activity share one instance and its LiveData.
     */
    private val activityViewModel: ActivityViewModel by activityViewModels()


    // ############## EVENT HOOKS #############
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // All view lookups must run before configureActivityMenu and configureSwipeRefresh,
        // because those use the lateinit progressView and swipeRefreshLayout and would throw
        // UninitializedPropertyAccessException otherwise.
        rootView = inflater.inflate(R.layout.fragment_activity, container, false)
        progressView = rootView.findViewById(R.id.progressView)
        btnGetStepGoal = rootView.findViewById(R.id.btnGetStepGoal)
        stepGoalOutputLayout = rootView.findViewById(R.id.stepGoalOutputLayout)
        txtActivityTodayLabel = rootView.findViewById(R.id.txtActivityTodayLabel)
        txtActivityTodayValue = rootView.findViewById(R.id.txtActivityTodayValue)
        txtGoalValue = rootView.findViewById(R.id.txtGoalValue)
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout)
        waitFrame = rootView.findViewById(R.id.waitFrame)
        waitAnimation = rootView.findViewById(R.id.waitAnimation)

        configureActivityMenu(rootView)
        configureSwipeRefresh()

        // Button to start the opt-in process
        btnGetStepGoal.visibility = if (PreferenceService.isOptedInSteps()) View.GONE else View.VISIBLE
        btnGetStepGoal.setOnClickListener {
            Log.i(TAG, "User requests data with GetStepGoal button")
            // Opt-in is stored before the fetch, so later calls to onResume and swipe refresh also
            // fetch data.
            PreferenceService.setStepsOptIn(true)
            MediaPlayer.create(requireContext(), R.raw.sound_tab_refresh).apply { setOnCompletionListener { it.release() } }.start()
            // Passes false because the click handler has already played the sound.
            startFetchStepData(false)
        }

        // Respond to events sent from the Activity via the ViewModel
        activityViewModel.activityData.observe(viewLifecycleOwner) {
            requireActivity().runOnUiThread {
                refreshActivityStats()
            }
        }
        // A goal change redraws the ring, but refreshGoalStats does nothing until activityData
        // holds a non-empty value.
        activityViewModel.stepGoal.observe(viewLifecycleOwner) {
            refreshGoalStats()
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "#### Activity fragment resumed")
        // Users who have not opted in see only the button, and nothing is fetched for them.
        if (PreferenceService.isOptedInSteps()) {
            Log.i(TAG, "OnResume")
            startFetchStepData(false)
        }
    }

    // ##### USER INTERACTION #######

    private fun promptInstallGoogleFit() {
        // The flag is set before the dialog is shown, and startFetchStepData checks it, so the
        // prompt appears at most once whichever button is pressed.
        PreferenceService.setGoogleFitWarned(true)
        val builder = AlertDialog.Builder(requireActivity())

        builder.setMessage(getString(R.string.warn_google_fit_required))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.install_google_fit)) { dialog, id -> redirectToGoogleFit() }
            .setNegativeButton(getString(R.string.not_now)) { dialog, id -> // It's up to the USER.
                dialog.dismiss()
            }
        val alert = builder.create()

        alert.setTitle("AlertDialogExample") // It is optional.
        alert.show()
    }


    /**
     * True only when Google Fit is enabled as a source, there is no Fitbit authorization and the
     * package is not found on the device.
     */
    private fun isGoogleFitMissing(): Boolean {
        return (
                PreferenceService.googleFitEnabled() &&
                        !PreferenceService.hasFitbitAuth() &&
                        !isGoogleFitInstalled()
                )
    }

    private fun redirectToGoogleFit() {
        // Calling startActivity on a fragment that is not attached would throw
        // IllegalStateException, so the redirect is skipped when the fragment is not added.
        if (isAdded) {
            // Tries the market: scheme first. ActivityNotFoundException falls back to the https
            // store page, and any other failure is only logged.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(
                            "market://details?id=$googleFitPackageName"
                        )
                    )
                )
            } catch (e: ActivityNotFoundException) {
                // No market app available, fall back to the web store
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$googleFitPackageName")
                        )
                    )
                } catch (ex: Exception) {
                    Log.d(TAG, "Error redirecting to market:")
                }
            } catch (ex: Exception) {
                Log.d(TAG, "Error redirecting to market:")
            }
        }
    }

    private fun isGoogleFitInstalled(): Boolean {
        return try {
            val packageManager = requireActivity().packageManager
            // getPackageInfo throws when the package is absent. Any exception, including one from
            // requireActivity, is reported as not installed.
            packageManager.getPackageInfo(googleFitPackageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: Exception) {
            false
        }
    }


    /**
     * Synchronized on the fragment instance, so overlapping callers run the read-check-write of
     * the last-refresh time one at a time.
     */
    @Synchronized
    private fun startFetchStepData(withSound: Boolean) {
        // Both the stored value and now() are local wall-clock time encoded with a UTC offset, so
        // the difference is still correct. Example: stored 10:00:00 and now 10:00:01 gives 1 and
        // returns early; now 10:00:05 gives 5 and goes on.
        val fromDateTime: LocalDateTime = LocalDateTime.ofEpochSecond(PreferenceService.getLastRefresh(), 0, ZoneOffset.UTC)
        val seconds = fromDateTime.until(LocalDateTime.now(), ChronoUnit.SECONDS)
        Log.d(TAG, "$$$ startFetchStepData. Seconds=$seconds")
        if (seconds < 2) {
            Log.d(TAG, "$$$ startFetchStepData - return too soon")
            // The spinner is cleared here because no fetch is started, so the observer will not
            // clear it.
            swipeRefreshLayout.isRefreshing = false
            return
        }
        if (withSound) {
            MediaPlayer.create(requireContext(), R.raw.sound_tab_refresh).apply { setOnCompletionListener { it.release() } }.start()
        }

        Log.d(TAG, "$$$ startFetchStepData - continue this is fine")

        // The timestamp is saved before fetching, so a second call within two seconds returns
        // early even while this fetch is still running.
        PreferenceService.setLastRefresh(LocalDateTime.now().toEpochSecond(ZoneOffset.UTC))

        if (isGoogleFitMissing() && !PreferenceService.getGoogleFitWarned()) promptInstallGoogleFit()

        activityViewModel.fetchStepData(requireActivity())
    }


    private fun configureSwipeRefresh() {
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(requireContext().getColor(R.color.colorPrimary))
        swipeRefreshLayout.setColorSchemeColors(Color.WHITE)
        // For users who have not opted in, pulling only stops the spinner.
        swipeRefreshLayout.setOnRefreshListener {
            if (PreferenceService.isOptedInSteps()) {
                startFetchStepData(true)
            } else {
                swipeRefreshLayout.isRefreshing = false
                return@setOnRefreshListener
            }
        }
    }

    private fun configureActivityMenu(root: View) {
        // The ring starts at 0 until goal data arrives.
        progressView.setProgress(0, true)

        val menuItems = ArrayList<ListMenuItem>()

        menuItems.add(
            ListMenuItem(
                getString(R.string.activity_history),
                getString(R.string.activity_30day),
                R.drawable.ic_steps,
                MenuItemEnum.walkingHistory
            )
        )

        val ctx = context
        // The list and its click handling are set up only when the fragment has a context.
        if (ctx != null) {

            activityMenuListView = root.findViewById(R.id.activityMenuListView)

            // This will list the items based on list_item_icon_title.xml
            activityMenuListView.adapter = ListMenuItemAdapter(ctx, menuItems, R.layout.list_item_icon_title)

            // Add all the vertical space for the listview
            val params = activityMenuListView.layoutParams

            // 1dp contains how many pixels?
            val px =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, this.requireContext().resources.displayMetrics)
            // Height is 160 dp per menu item plus 10 raw pixels. At density 2.75, one item gives
            // 1 * 440 + 10 = 450 px.
            params.height = (menuItems.size * (160 * px)).toInt() + (10)


            activityMenuListView.requestLayout()
            // Only position 0 is handled, which matches the single walkingHistory item.
            activityMenuListView.onItemClickListener =
                AdapterView.OnItemClickListener { adapterView, view, i, l ->
                    if (i == 0) {
                        // steps
                        val activity = requireActivity()
                        val fragment = MetricHistoryFragment()

                        val ft = activity.supportFragmentManager.beginTransaction()

                        // Replaces the content of the activity's container and adds the change to
                        // the back stack, so Back returns to this fragment.
                        ft.replace(R.id.fragment_container, fragment)
                        ft.addToBackStack(null)
                        ft.commit()

                        signalNavigation()
                    }
                }
        }
    }

    private fun refreshGoalStats() {
        Log.d(TAG, "###### Refreshing goal stat  ########")
        val stepData = activityViewModel.activityData.value
        // With no step data, the goal text and ring are left as they are.
        if (stepData != null && stepData.isNotEmpty()) {
            val steps = Calculator.todaySteps
            // A missing goal becomes 0, which shows 0 progress and avoids dividing by zero.
            val goal = activityViewModel.stepGoal.value ?: 0
            requireActivity().runOnUiThread {
                txtGoalValue.text = goal.toString()
                if (goal == 0) {
                    progressView.setProgress(0, false)
                } else {
                    // Example: 4500 steps against a goal of 6000 gives 75.0, which rounds to 75.
                    // Going over the goal is not capped, so 9000 against 6000 passes 150.
                    val fPercent = ((steps.toDouble() / goal.toDouble()) * 100)
                    val iPercent = fPercent.roundToInt()
                    progressView.setProgress(iPercent)
                }
            }
        }
    }

    private fun refreshActivityStats() {
        Log.d(TAG, "###### Refreshing activity stat  ########")

        val optedInSteps = PreferenceService.isOptedInSteps()
        btnGetStepGoal.visibility = if (optedInSteps) View.GONE else View.VISIBLE

        val stepData = activityViewModel.activityData.value
        // bUnauthorized starts from activityPermissionAuthorized, with null read as false, and is
        // cleared below when data is present. It stays true only when that flag is set and no
        // non-empty data arrived.
        var bUnauthorized = activityViewModel.activityPermissionAuthorized.value ?: false
        requireActivity().runOnUiThread {
            // The spinner is stopped on every data update, whatever the data holds.
            swipeRefreshLayout.isRefreshing = false
        }
        if (stepData != null) {
            if (stepData.isNotEmpty()) {
                requireActivity().runOnUiThread {
                    activityMenuListView.visibility = View.VISIBLE
                    stepGoalOutputLayout.visibility = View.VISIBLE
                    // The count comes from Calculator.todaySteps, not from the LiveData list.
                    txtActivityTodayValue.text = Calculator.todaySteps.toString()
                }
                bUnauthorized = false
            }
        }
        // In this case the list and goal layout are hidden and the ring is reset to 0.
        if (bUnauthorized) {
            requireActivity().runOnUiThread {
                activityMenuListView.visibility = View.GONE
                stepGoalOutputLayout.visibility = View.GONE
                progressView.setProgress(0, false)
            }
        }
    }
}
