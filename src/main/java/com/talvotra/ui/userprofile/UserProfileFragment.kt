/*
 * Shows the signed-in user's account identifiers and the app version on a profile screen, and lets
 * the user email them. Views are bound once in onCreateView, so the refresh methods that onResume
 * calls depend on that binding. Each resume clears a shared text buffer and then fills both the
 * views and the buffer from the auth view model, Firebase Auth, a network call and a fixed version
 * string. The share button reads the buffer when it is tapped, so it sends whatever lines have
 * been appended by then.
 */
package com.talvotra.ui.userprofile

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.IxvaVio.R
import com.talvotra.services.NetworkService
import com.talvotra.ui.CarrotBaseFragment
import com.talvotra.ui.login.UserAuthViewModel
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import java.time.LocalDate

class UserProfileFragment : CarrotBaseFragment() {

    companion object {
        /**
         * Takes no arguments, so every instance starts empty and loads all of its values in
         * onResume.
         */
        fun newInstance() = UserProfileFragment()
    }

    /**
     * Plain-text email body, built one line at a time by the update methods and cleared on each
     * resume so it holds only the current values.
     */
    private var shareTextContent: String = ""

    // User info
    private lateinit var profileImageButton: ImageButton
    /**
     * Row containers are made visible when the matching identifier is found; the phone, Facebook
     * and UID rows are set to GONE otherwise, so they take no space.
     */
    private lateinit var layoutCarrotId: LinearLayout
    private lateinit var layoutPhoneNumber: LinearLayout
    private lateinit var layoutFacebook: LinearLayout
    private lateinit var layoutFirebaseUid: LinearLayout

    private lateinit var anonymousId: TextView
    private lateinit var carrotId: TextView
    private lateinit var phoneNumber: TextView
    private lateinit var facebookAccountId: TextView
    private lateinit var firebaseUid: TextView

    private lateinit var versionNumber: TextView

    // Share button
    private lateinit var shareButton: Button

    // ViewModels
    private val userAuthViewModel: UserAuthViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val fragmentLayout = inflater.inflate(R.layout.fragment_user_profile, container, false)

        // User info
        profileImageButton = fragmentLayout.findViewById(R.id.profileImageButton)
        layoutCarrotId = fragmentLayout.findViewById(R.id.layoutCarrotId)
        layoutPhoneNumber = fragmentLayout.findViewById(R.id.layoutPhoneNumber)
        layoutFacebook = fragmentLayout.findViewById(R.id.layoutFacebook)
        layoutFirebaseUid = fragmentLayout.findViewById(R.id.layoutFirebaseUid)

        anonymousId = fragmentLayout.findViewById(R.id.anonymousId)
        carrotId = fragmentLayout.findViewById(R.id.carrotId)
        firebaseUid = fragmentLayout.findViewById(R.id.firebaseUid)
        phoneNumber = fragmentLayout.findViewById(R.id.phoneNumber)
        facebookAccountId = fragmentLayout.findViewById(R.id.facebookAccountId)

        versionNumber = fragmentLayout.findViewById(R.id.versionNumber)

        // Share button
        shareButton = fragmentLayout.findViewById(R.id.shareButton)
        // The email is built at tap time, so its subject and body use the values present at that
        // moment rather than at view creation.
        shareButton.setOnClickListener {
            // Construct email content
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                type = "*/*"
                data = Uri.parse("mailto:")
                putExtra(Intent.EXTRA_EMAIL, arrayOf("support@support-desk.example"))
                // The subject pairs whatever Carrot ID the view shows at that moment with today's
                // local date in LocalDate's ISO year-month-day form.
                putExtra(Intent.EXTRA_SUBJECT, "Support ${carrotId.text} - ${LocalDate.now()}")
                putExtra(Intent.EXTRA_TEXT, shareTextContent)
            }

            // Start the intent
            requireActivity().startActivity(intent)
        }

        return fragmentLayout
    }

    // Get all the latest values of the parameters
    override fun onResume() {
        super.onResume()

        // Start the shared content afresh so repeated resumes don't duplicate it
        shareTextContent = ""

        // Update all the info
        updateFirebaseInfo()
        // The Firebase and version lines are appended synchronously, but the Carrot line is
        // appended later from the network callback, so it lands last in the body and is absent if
        // the user shares before the reply arrives.
        updateCarrotUserInfo()
        updateVersionNumber()
    }


    // Retrieve relevant user information from Firebase
    private fun updateFirebaseInfo() {
        // Check user authentication status
        val hasPhoneCredential = userAuthViewModel.hasPhoneCredential.value ?: false
        // The row needs both the credential flag and a non-null number; a null LiveData value
        // counts as no credential.
        val userPhoneNumber = userAuthViewModel.getPhoneNumber()
        if (hasPhoneCredential && userPhoneNumber != null) {
            // Update UI
            layoutPhoneNumber.visibility = LinearLayout.VISIBLE
            phoneNumber.text = userPhoneNumber

            // Append content to share
            shareTextContent += "${getString(R.string.text_phonenumber)}: $userPhoneNumber\n"
        } else {
            layoutPhoneNumber.visibility = LinearLayout.GONE
        }

        // Looks up the UID linked to the Facebook sign-in provider; a null result hides the row.
        val facebookUid = userAuthViewModel.getUidFor(providerId = "facebook.com")
        if (facebookUid != null) {
            // Update UI
            layoutFacebook.visibility = LinearLayout.VISIBLE
            facebookAccountId.text = facebookUid

            // Append content to share
            shareTextContent += "${getString(R.string.text_facebook)}: $facebookUid\n"
        } else {
            layoutFacebook.visibility = LinearLayout.GONE
        }

        // Check uid
        val uid = Firebase.auth.currentUser?.uid
        // With no signed-in Firebase user the uid is null and the row is hidden.
        if (uid != null) {
            layoutFirebaseUid.visibility = LinearLayout.VISIBLE
            firebaseUid.text = uid

            // Append content to share
            shareTextContent += "${getString(R.string.profile_uid)}: $uid\n"
        } else {
            layoutFirebaseUid.visibility = LinearLayout.GONE
        }
    }

    // Retrieve relevant user information from Carrot server
    private fun updateCarrotUserInfo() {
        // Get user information
        NetworkService.getUser {
            // Carrot user is available. Show user info.
            try {
                // View changes and the buffer append are posted to the UI thread rather than made
                // directly inside the network callback.
                requireActivity().runOnUiThread {
                    layoutCarrotId.visibility = LinearLayout.VISIBLE
                    // The callback's response is shown and shared through its data.userId,
                    // converted to text.
                    val carrotUserId = it.data.userId.toString()
                    carrotId.text = carrotUserId

                    // Append content to share
                    shareTextContent += "${getString(R.string.profile_carrotuid)}: $carrotUserId\n"
                }
            } catch (ex: Exception) {
                // Anonymous user
                anonymousId.visibility = TextView.VISIBLE
            }
        }
    }

    private fun updateVersionNumber() {
        versionNumber.text = getAppVersion()
    }

    private fun getAppVersion(): String {
        var result = ""
        try {
            // Only the last four characters of the build string are kept, giving "3.2.0 (4122)"
            // plus a newline; that newline ends the shared line, since this append adds none of
            // its own.
            result = "3.2.0 (${"1630334122".takeLast(4)})\n"

            // Append content to share
            shareTextContent += "${getString(R.string.profile_appversion)}: $result"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // Returns the string with its trailing newline, which the version view also displays.
        return result
    }
}
