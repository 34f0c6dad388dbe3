/*
 * Shows two switches that turn the Google Fit and Fitbit data sources on or off. Each switch
 * starts from a stored preference, then follows a LiveData from an activity-scoped view model.
 * User toggles go back out: Google Fit through the activity view model, Fitbit by starting
 * authorization or asking the auth view model to disable it.
 */
package com.talvotra.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.activityViewModels
import com.IxvaVio.R
import com.talvotra.services.FitbitService
import com.talvotra.services.PreferenceService
import com.talvotra.ui.CarrotBaseFragment
import com.talvotra.ui.activity.ActivityViewModel
import com.talvotra.ui.login.UserAuthViewModel

class SettingsDataSourceFragment : CarrotBaseFragment() {

    companion object {
        fun newInstance() = SettingsDataSourceFragment()
    }
    
    val TAG = "CARROT-SettingsDataSourceFragment"

    /**
     * activityViewModels shares these instances with the host activity, so values set there reach
     * the observers below.
     */
    private val activityViewModel: ActivityViewModel by activityViewModels()
    private val userAuthViewModel: UserAuthViewModel by activityViewModels()

    private lateinit var switchDataFitBit: SwitchCompat
    private lateinit var switchDataGoogleFit: SwitchCompat

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_settings_data_source, container, false)

        switchDataGoogleFit = view.findViewById(R.id.switchDataGoogleFit)
        // Set before the listener is attached, so this initial value triggers no enable call.
        switchDataGoogleFit.isChecked = PreferenceService.googleFitEnabled()

        // Changing isChecked here also fires the listener below whenever the value differs,
        // passing it on to enableGoogleFit.
        activityViewModel.googleFitAuthorized.observe(viewLifecycleOwner){granted ->
            switchDataGoogleFit.isChecked = granted
        }
        switchDataGoogleFit.setOnCheckedChangeListener { _, isChecked ->
            activityViewModel.enableGoogleFit(isChecked)
        }

        switchDataFitBit = view.findViewById(R.id.switchDataFitBit)
        switchDataFitBit.isChecked = PreferenceService.hasFitbitAuth()

        userAuthViewModel.hasFitbitToken.observe(viewLifecycleOwner){
            switchDataFitBit.isChecked = it
        }
        // This runs for observer-driven changes as well as taps.
        switchDataFitBit.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                FitbitService.authorizeFitbit(requireActivity())
            } else {
                userAuthViewModel.disableFitbit()
            }
        }

        return view
    }
}
