package com.galvivo.ui.webview

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galvivo.core.Scheme

/**
 * A WebViewClient that hands every URL whose scheme is not http or https to schemeEvent as a
 * Scheme; when schemeEvent returns true the view does not load it. Load errors go to
 * receivedErrorEvent.
 */
open class HiveWebViewClient : WebViewClient() {
    open fun schemeEvent(view: WebView, scheme: Scheme): Boolean = false

    open fun receivedErrorEvent(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {}

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        shouldOverrideUrlLoading(view, request.url.toString())

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val uri = Uri.parse(url)
        val scheme = uri.scheme?.lowercase()
        if (scheme == "http" || scheme == "https") return false
        val parameter = HashMap<String, String>()
        if (uri.isHierarchical) uri.queryParameterNames.forEach { parameter[it] = uri.getQueryParameter(it) ?: "" }
        return schemeEvent(view, Scheme(uri.scheme, uri.host, uri.path, parameter, url))
    }

    @Deprecated("Deprecated in Java")
    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
        receivedErrorEvent(view, errorCode, description, failingUrl)
    }
}
