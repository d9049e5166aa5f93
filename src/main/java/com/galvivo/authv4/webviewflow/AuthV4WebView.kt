package com.galvivo.authv4.webviewflow

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import com.galvivo.core.Scheme
import com.galvivo.service.R
import com.galvivo.service.databinding.HiveAuthv4DialogBinding
import com.galvivo.ui.ViewResizer
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.ui.webview.HiveWebView
import com.galvivo.ui.webview.HiveWebViewClient

/**
 * A page of the SDK's server shown in the activity (post data, where given, is posted with the
 * common info). The page answers with a URL scheme://host?.. (scheme is gameCode, host tabMode
 * where given): it is kept by setSelect and handed to the listener once, when the view closes.
 */
open class AuthV4WebView(
    context: Activity,
    private val url: String,
    private val postData: String,
    gameCode: String,
    tabMode: String,
    closeType: CloseButtonType,
    private val webViewListener: AuthV4WebViewListener
) {
    enum class CloseButtonType { TYPE_NORMAL, TYPE_THEME, TYPE_SIGN_IN_APPLE }

    interface AuthV4WebViewListener {
        /** The view closed; select is the page's answer, null when it gave none. */
        fun onPostWebView(select: String?)
    }

    val activity: Activity = context
    val closeButtonType = closeType
    val scheme: String = gameCode
    private val host: String = tabMode
    lateinit var webView: HiveWebView
    var progressBar: ProgressBar? = null
    var viewResizer: ViewResizer? = null
    private var select: String? = null
    private var dismissed = false

    open fun createWebView(webViewClient: HiveWebViewClient) {
        val binding = HiveAuthv4DialogBinding.inflate(activity.layoutInflater)
        activity.setContentView(binding.root)
        viewResizer = ViewResizer(activity)
        webView = binding.hiveAuthv4Webview
        progressBar = binding.hiveAuthv4WebviewSpinner
        progressBar?.visibility = View.GONE
        setButtonType(closeButtonType, binding.hiveAuthv4CloseButton)
        binding.hiveAuthv4CloseButton.setOnClickedListener { dismiss() }
        setWebViewSettings(webViewClient)
    }

    fun setWebViewSettings(webViewClient: HiveWebViewClient) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = webViewClient
    }

    fun setButtonType(type: CloseButtonType, button: HiveAnimationButton) {
        button.setBackgroundResource(when (type) {
            CloseButtonType.TYPE_NORMAL -> R.drawable.hive_close_normal
            CloseButtonType.TYPE_THEME -> R.drawable.hive_close_theme
            CloseButtonType.TYPE_SIGN_IN_APPLE -> R.drawable.hive_close_apple
        })
    }

    /** The page's answer (its scheme, and host where one is set) is kept and closes the view. */
    open fun handleHiveScheme(uri: Uri): Boolean {
        if (uri.scheme != scheme || (host.isNotEmpty() && uri.host != host)) return false
        setSelect(uri.toString())
        dismiss()
        return true
    }

    fun setSelect(select: String) {
        this.select = select
    }

    fun show() {
        createWebView(WebViewCallBack())
        if (postData.isEmpty()) webView.loadUrl(url) else webView.postUrlCI(url, postData.toByteArray())
    }

    fun dismiss() {
        if (dismissed) return
        dismissed = true
        if (::webView.isInitialized) webView.stopLoading()
        webViewListener.onPostWebView(select)
    }

    fun onResume() {
        viewResizer?.start()
    }

    fun onPause() {
        viewResizer?.stop()
    }

    fun onBackPressed(): Boolean {
        if (webView.canGoBack()) webView.goBack() else dismiss()
        return true
    }

    open inner class WebViewCallBack : HiveWebViewClient() {
        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean =
            scheme.scheme == this@AuthV4WebView.scheme && handleHiveScheme(Uri.parse(scheme.url))

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            progressBar?.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView, url: String) {
            progressBar?.visibility = View.GONE
        }
    }
}
