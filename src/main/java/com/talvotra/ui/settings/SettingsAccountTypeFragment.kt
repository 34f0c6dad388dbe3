/*
 * Shows a settings screen with a phone switch and a Facebook switch that reflect the sign-in
 * credentials held in the UserAuthViewModel shared with the host activity. Each switch is set from
 * its LiveData whenever it emits. A user tap that turns a switch on starts that method's login
 * flow. A tap that turns it off either warns and resets the switch, when fewer than two
 * non-Firebase credentials exist, or asks for confirmation before removing the credential.
 */
package com.talvotra.ui.settings

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import androidx.fragment.app.activityViewModels
import com.IxvaVio.R
import com.talvotra.ui.CarrotBaseFragment
import com.talvotra.ui.login.PhoneLoginActivity
import com.talvotra.ui.login.UserAuthViewModel

class SettingsAccountTypeFragment : CarrotBaseFragment() {
    val TAG = "CARROT-SettingsAccountTypeFragment"
    /**
     * activityViewModels gives this fragment the same instances as the host activity and any other
     * fragment that asks for them from that activity.
     */
    private val viewModel: SettingsViewModel by activityViewModels()
    
    // Shared user authentication state
    internal val userAuthViewModel: UserAuthViewModel by activityViewModels()
    
    // The two switches to set the types of login methods
    lateinit var switchLoginPhone: Switch
    lateinit var switchLoginFacebook: Switch

    companion object {
        fun newInstance() = SettingsAccountTypeFragment()
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_settings_account_type, container, false)
        
        switchLoginPhone = view.findViewById(R.id.switchLoginPhone)
        // Observing with viewLifecycleOwner stops updates once this view is destroyed. setChecked
        // here does not fire the click listener, so syncing the switch from LiveData never starts
        // a login or removal.
        userAuthViewModel.hasPhoneCredential.observe(viewLifecycleOwner, {
            switchLoginPhone.setChecked(it)})
        switchLoginPhone.setOnClickListener {
            Log.d(TAG, "CLICKED PHONE!!")
            Log.d(TAG, ".... Value: ${switchLoginPhone.isChecked}")
            // By the time the click listener runs, Switch has already toggled itself, so isChecked
            // is the state the user just chose, not the previous one.
            if (switchLoginPhone.isChecked) {
                // Launch the phone number login activity
                val myIntent = Intent(requireContext(), PhoneLoginActivity::class.java)
                startActivity(myIntent)
                // Calling activity is finished afterward
                requireActivity().finish()
            }
            else {
                // A count of 1 means removing this credential would leave none, so it is refused.
                // A count of 2 allows removal and leaves 1.
                if (userAuthViewModel.numberNonFirebaseCredentials() < 2) {
                    val title = getString(R.string.last_credential_warning_title)
                    val message = getString(R.string.last_credential_warning_message)
                    showMessage(title, message)
                    // Only one credential left. We just don't allow removing it,
                    // so we roll the switch back
                    switchLoginPhone.isChecked = userAuthViewModel.hasPhoneCredential.value!!
                }
                else {
                    val title = getString(R.string.settings_pleaseconfirm)
                    val message = getString(R.string.confirm_remove_credential)
                    val ok = getString(R.string.text_remove)
                    val nope = getString(R.string.text_cancel)

                    // The lambda receives true for the remove button and false for cancel. Only on
                    // false is the switch reset here.
                    showConfirmation(title, message, ok, nope) {confirmed ->
                        if (confirmed) {
                            userAuthViewModel.removePhoneCredential()
                        }
                        else {
                            // Cancelled operation. We roll the switch back
                            switchLoginPhone.isChecked = userAuthViewModel.hasPhoneCredential.value!!
                        }
                    }
                }

            }
        }

        switchLoginFacebook = view.findViewById(R.id.switchLoginFacebook)
        userAuthViewModel.hasFacebookCredential.observe(viewLifecycleOwner, {
            switchLoginFacebook.setChecked(it)})
        switchLoginFacebook.setOnClickListener {
            Log.d(TAG, "CLICKED FACEBOOK!!")
            Log.d(TAG, ".... Value: ${switchLoginFacebook.isChecked}")
            if (switchLoginFacebook.isChecked) {
                // Start the Facebook login
                userAuthViewModel.facebookLogin(requireActivity())
            }
            else {
                // Same last-credential rule as the phone switch, counted over the same
                // non-Firebase credentials.
                if (userAuthViewModel.numberNonFirebaseCredentials() < 2) {
                    val title = getString(R.string.last_credential_warning_title)
                    val message = getString(R.string.last_credential_warning_message)
                    showMessage(title, message)
                    // Only one credential left. We just don't allow removing it,
                    // so we roll the switch back
                    switchLoginFacebook.isChecked = userAuthViewModel.hasFacebookCredential.value!!
                }
                else {
                    val title = getString(R.string.settings_pleaseconfirm)
                    val message = getString(R.string.confirm_remove_credential)
                    val ok = getString(R.string.text_remove)
                    val nope = getString(R.string.text_cancel)

                    showConfirmation(title, message, ok, nope) {confirmed ->
                        if (confirmed) {
                            userAuthViewModel.removeFacebookCredential()
                        }
                        else {
                            // Cancelled operation. We roll the switch back
                            switchLoginFacebook.isChecked = userAuthViewModel.hasFacebookCredential.value!!
                        }
                    }
                }

            }
        }

        return view
    }

}
