/*
 * Reports the closing of the terms page to the listener as a success after logging it, then
 * finishes the hosting activity. The page's answer in select is not read.
 */
package com.galvivo.authv4

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.webviewflow.AuthV4WebView
import com.galvivo.logger.LoggerImpl

/** The terms view closed: the listener hears it and the activity finishes. */
internal class TermsWebViewListener(private val listener: AuthV4.AuthV4ShowTermsListener,
                                    private val context: Activity,
                                    private val fApiName: String) : AuthV4WebView.AuthV4WebViewListener {
    override fun onPostWebView(select: String?) {
        val result = ResultAPI()
        LoggerImpl.apiCallbackLog(AuthV4.getTAG(), fApiName, result.toString())
        listener.onAuthV4ShowTerms(result)
        context.finish()
    }
}
