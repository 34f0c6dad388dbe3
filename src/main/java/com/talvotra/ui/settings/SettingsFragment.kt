/*
 * Builds the settings screen: a list menu whose entries depend on the login state in
 * UserAuthViewModel, plus an app version label. onCreateView inflates the layout, sets the version
 * text and then calls configureNavMenu. That method assembles the ListMenuItem entries, sizes the
 * ListView to fit them and wires a click listener. A click either replaces the activity's
 * fragment_container with a detail fragment, adding it to the back stack, or, for logout, asks for
 * confirmation before signing out. Subtitles for data sources and account type are computed from
 * PreferenceService and the credential flags when the menu is built.
 */
package com.talvotra.ui.settings

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.IxvaVio.R
import com.talvotra.models.ListMenuItem
import com.talvotra.models.MenuItemEnum
import com.talvotra.services.PreferenceService
import com.talvotra.ui.CarrotBaseFragment
import com.talvotra.ui.adapters.ListMenuItemAdapter
import com.talvotra.ui.login.UserAuthViewModel
import com.talvotra.ui.userprofile.UserProfileFragment
import com.talvotra.ui.webviews.WebviewTopFragment
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase

class SettingsFragment : CarrotBaseFragment() {

    /**
     * Obtained through viewModels(), so it is scoped to this fragment instance rather than shared
     * with the activity.
     */
    private val userAuthViewModel: UserAuthViewModel by viewModels()
    private var menuListAdapter: ListMenuItemAdapter? = null
    /**
     * Overwritten from the view model each time configureNavMenu runs, so the default true is
     * never used to build the menu.
     */
    private var isLoggedIn: Boolean = true
    /**
     * Assigned in onCreateView before configureNavMenu runs, because that method uses it right
     * away.
     */
    private lateinit var menuListView: ListView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_settings_page, container, false)

        menuListView = view.findViewById(R.id.settings_menu_list)

        view.findViewById<TextView>(R.id.version_text).text = getAppVersion()

        configureNavMenu()

        return view
    }

    private fun configureNavMenu() {
        Log.d("SETTINGS", "configureNavMenu: isLoggedIn -> " + userAuthViewModel.loggedIn.value)
        // Snapshot of the LiveData value: null counts as logged out, and later changes to loggedIn
        // do not rebuild the menu.
        isLoggedIn = userAuthViewModel.loggedIn.value == true

        val menuItemList = ArrayList<ListMenuItem>()

        if( isLoggedIn ) {
            menuItemList.add(ListMenuItem(userAuthViewModel.getUsername(), getString(R.string.settings_profileview), R.drawable.ic_menu_profile, MenuItemEnum.profile))
        }

        menuItemList.add(ListMenuItem(getString(R.string.text_wellness), getString(R.string.settings_wellnesssubtitle), R.drawable.ic_menu_welness, MenuItemEnum.wellnessProgram))

        if( isLoggedIn ) {
            // Linked credentials are joined with ", " in a fixed order, phone then Facebook; with
            // neither, the subtitle stays empty.
            var accountSubTitle = ""

            if( userAuthViewModel.hasPhoneCredential.value == true ) {
                accountSubTitle = getString(R.string.text_phonenumber)
            }
            if( userAuthViewModel.hasFacebookCredential.value == true ) {
                if( accountSubTitle.isNotEmpty() ) accountSubTitle += ", "
                accountSubTitle += getString(R.string.text_facebook)
            }

            menuItemList.add(ListMenuItem(getString(R.string.text_accounttype), accountSubTitle, R.drawable.ic_menu_account_type, MenuItemEnum.accountType))
        }

        menuItemList.add(ListMenuItem(getString(R.string.text_datasource), dataSourceText(), R.drawable.ic_menu_data_source, MenuItemEnum.dataSources))

        menuItemList.add(ListMenuItem(getString(R.string.settings_faq), getString(R.string.settings_faqsubtitle), R.drawable.ic_menu_faq, MenuItemEnum.faq))

        if( isLoggedIn ) {
            menuItemList.add(ListMenuItem(getString(R.string.settings_logout), getString(R.string.settings_logoutsubtitle), R.drawable.ic_menu_logout, MenuItemEnum.logout))
        }

        // Fixed per-row height in pixels plus a margin: logged in gives six items, 6 * 187 + 10 =
        // 1132; logged out gives three, 3 * 187 + 10 = 571.
        menuListView.layoutParams.height = menuItemList.size * 187 + 10 // set height based on number of items
        menuListView.requestLayout()

        menuListAdapter = ListMenuItemAdapter(requireContext(), menuItemList, R.layout.fragment_settings_item)
        menuListView.adapter = menuListAdapter

        menuListView.setOnItemClickListener { adapterView, _, i, _ ->
            val listItem = adapterView.adapter.getItem(i) as ListMenuItem
            var fragmentToDisplay: Fragment? = null
            var data: Bundle? = null

            // Of the tags added above, only logout reaches the else branch, and it leaves
            // fragmentToDisplay null, so no transaction runs.
            when( listItem.tag ) {
                MenuItemEnum.profile -> {
                    fragmentToDisplay = UserProfileFragment()
                }
                MenuItemEnum.wellnessProgram -> {
                    fragmentToDisplay = WebviewTopFragment()
                    // WebviewTopFragment gets its page through the "url" argument, which is
                    // attached below before the fragment is committed.
                    data = bundleOf("url" to PreferenceService.getWellnessUrl())
                }
                MenuItemEnum.accountType -> {
                    fragmentToDisplay = SettingsAccountTypeFragment()
                }
                MenuItemEnum.dataSources -> {
                    fragmentToDisplay = SettingsDataSourceFragment()
                }
                MenuItemEnum.faq -> {
                    fragmentToDisplay = WebviewTopFragment()
                    data = bundleOf("url" to PreferenceService.getFaqUrl())
                }
                else -> {
                    logout()
                }
            }

            // Arguments must be set before replace and commit; addToBackStack(null) lets the back
            // button return to this list.
            fragmentToDisplay?.let {
                data?.let { data ->
                    it.arguments = data
                }
                val transaction = requireActivity().supportFragmentManager.beginTransaction()
                transaction.replace(R.id.fragment_container, it)
                transaction.addToBackStack(null)
                transaction.commit()
                signalNavigation()
            }
        }
    }

    /**
     * Lists the enabled sources as Google Fit then Fitbit, joined with ", "; when neither is
     * enabled it returns the data_none string.
     */
    private fun dataSourceText(): String {
        var result = ""

        if( PreferenceService.googleFitEnabled() ) {
            result += getString(R.string.data_google_fit)
        }
        if( PreferenceService.hasFitbitAuth() ) {
            if( result.isNotEmpty() ) result += ", "
            result += getString(R.string.data_fitbit)
        }

        if( result.isEmpty() ) {
            result = getString(R.string.data_none)
        }

        return result
    }

    /**
     * Nothing changes unless the user confirms. On confirm it runs the Firebase sign-out, Fitbit
     * auth removal and Google Fit disabling, then sends the FORCE_LOGOUT broadcast. The broadcast
     * is skipped if the fragment is detached and context is null.
     */
    private fun logout() {
        showConfirmation(getString(R.string.settings_pleaseconfirm),
            getString(R.string.settings_logoutsure),
            getString(R.string.text_yes),
            getString(R.string.text_no)
        ) { confirmed ->
            if( confirmed ) {
                Firebase.auth.signOut()
                PreferenceService.removeFitbitAuthState()
                PreferenceService.enableGoogleFit(false)
                context?.let {
                    val intent = Intent()
                    intent.action = "FORCE_LOGOUT"
                    it.sendBroadcast(intent)
                }
            }
        }
    }

    /**
     * Combines a fixed version name with the last four characters of the code string, e.g.
     * "1630334122" yields "4122". The result is prefixed with the profile_appversion label and
     * ends in a newline.
     */
    private fun getAppVersion(): String {
        var appString = ""

        try {
            val versionName = "3.2.0"
            val versionCode = "1630334122".takeLast(4)

            appString = "$versionName ($versionCode)\n"
            appString = getString(R.string.profile_appversion) + ": $appString"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return appString

    }


}
