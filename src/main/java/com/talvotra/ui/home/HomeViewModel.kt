/*
 * Holds the list of tab fragments shared by the activity's fragments and rebuilds it from the tab
 * headers that NetworkService returns. fetchFragmentsFromWebService maps each tab to a webview
 * fragment and replaces the whole list, which notifies every observer.
 */
package com.talvotra.ui.home

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talvotra.models.TabbedFragment
import com.talvotra.services.NetworkService
import com.talvotra.ui.webviews.WebviewPushFragment
import kotlinx.coroutines.launch

class HomeViewModel : ViewModel() {

    private val TAG = "CARROT-HomeViewModel"

    private val _fragmentList = MutableLiveData<ArrayList<TabbedFragment>>().apply {
        value = ArrayList()
    }
    val fragments: MutableLiveData<ArrayList<TabbedFragment>> = _fragmentList
    /**
     * The LiveData starts with an empty list, so this is non-null unless null is set later, which
     * would throw.
     */
    fun fragments() = fragments.value!!

    fun replaceFragments(frags: ArrayList<TabbedFragment>){
        _fragmentList.value = frags
    }


    init {
        viewModelScope.launch {

        }
    }

    fun fetchFragmentsFromWebService(activity: Activity){
        NetworkService.getTabHeaders { tabs ->
            activity.runOnUiThread {
                val frags = ArrayList<TabbedFragment>()
                tabs.data.forEach { tab ->
                    frags.add(TabbedFragment(WebviewPushFragment(null, tab.id),tab.shortName))
                }
                replaceFragments(frags)
            }
        }
    }
}
