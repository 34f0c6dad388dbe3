/*
 * Inflates a WebView page and loads the given url. With no url, it asks NetworkService for the
 * content of tabId and loads the url from the reply once that reply succeeds.
 */
package com.talvotra.ui.webviews

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.IxvaVio.R
import com.talvotra.services.NetworkService
import com.talvotra.ui.CarrotBaseFragment

/**
 * One rewards tab. Without a url it asks the backend for the tab's content and loads its url.
 */
class WebviewPushFragment(private val url: String?, private val tabId: Int) : CarrotBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_webview_top, container, false)
        val webView = view.findViewById<WebView>(R.id.webView)
        webView.webViewClient = WebViewClient()
        if (url != null) {
            webView.loadUrl(url)
        } else {
            NetworkService.getTabContent(tabId) { response ->
                if (response.success) {
                    // The load is posted to the UI thread because the callback's thread is not
                    // assumed. With no activity attached, the url is dropped; a failed reply
                    // leaves the page blank.
                    activity?.runOnUiThread { webView.loadUrl(response.data.url) }
                }
            }
        }
        return view
    }
}
