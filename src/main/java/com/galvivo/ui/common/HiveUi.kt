/*
 * Shows a web page in a HiveUiActivity. The constructors take the page's url, post body, clients
 * and an optional frame appearance. show() launches an anonymous lifecycle that builds the
 * HiveWebView in onCreate. Every listener in closedListeners when the activity is destroyed is run
 * from onDestroy, after the web view is destroyed.
 */
package com.galvivo.ui.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.common.model.HiveCustomViewBannerData
import com.galvivo.ui.common.model.HiveFullscreenViewData
import com.galvivo.ui.common.view.HiveCustomViewBanner
import com.galvivo.ui.webview.HiveWebView

/**
 * A HiveWebView in its own HiveUiActivity, full screen or in a HiveCustomViewBanner frame. Back
 * goes back in the page's history, then closes; the closed listeners are called when it closes.
 */
class HiveUi private constructor(private val activity: Activity, private val url: String, private val postData: String,
                                 private val client: WebViewClient, private val chromeClient: WebChromeClient,
                                 private val appearance: HiveCustomViewBanner.ViewAppearance?) {

    constructor(activity: Activity, data: HiveFullscreenViewData) :
            this(activity, data.url, data.postData, data.webViewClient, data.webChromeClient, null)

    constructor(activity: Activity, data: HiveCustomViewBannerData) :
            this(activity, data.url, data.postData, data.webViewClient, data.webChromeClient, data.viewAppearance)

    fun interface OnClosedListener { fun onClosed() }

    private val closedListeners = ArrayList<OnClosedListener>()

    /**
     * Returns this, so listeners can be chained before show().
     */
    fun addOnClosedListener(listener: OnClosedListener) = apply { closedListeners.add(listener) }

    fun show() = HiveUiActivity.launch(activity, Intent(), object : OnActivityLifecycle() {
        lateinit var webView: HiveWebView

        override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
            webView = HiveWebView(activity)
            webView.settings.javaScriptEnabled = true
            webView.webViewClient = client
            webView.webChromeClient = chromeClient
            // With an appearance, the web view is wrapped in a HiveCustomViewBanner whose close
            // button finishes the activity; without one, the web view is the whole content.
            activity.setContentView(appearance?.let { HiveCustomViewBanner(activity, it, webView) { activity.finish() } } ?: webView)
            // An empty postData loads the url with a GET; otherwise the string is posted as UTF-8
            // bytes, the default charset of Kotlin's toByteArray.
            if (postData.isEmpty()) webView.loadUrl(url) else webView.postUrl(url, postData.toByteArray())
        }

        // Returns true after stepping back one page in the history, which consumes back. On the
        // first page it returns false, so HiveUiActivity finishes.
        override fun onBackPressed(): Boolean = webView.canGoBack().also { if (it) webView.goBack() }

        override fun onDestroy(activity: Activity) {
            webView.destroy()
            closedListeners.forEach { it.onClosed() }
        }
    })
}
