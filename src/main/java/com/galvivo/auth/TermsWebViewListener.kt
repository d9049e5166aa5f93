/*
 * Whatever select holds, the terms view's closing is reported as a plain success: it is logged,
 * then passed to the listener, then the activity finishes.
 */
package com.galvivo.auth

import android.app.Activity
import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.authv4.webviewflow.AuthV4WebView
import com.galvivo.logger.LoggerImpl

/** The terms view closed: the listener hears it and the activity finishes. */
internal class TermsWebViewListener(private val listener: Auth.AuthShowTermsListener?,
                                    private val activity: Activity,
                                    private val fApiName: String?) : AuthV4WebView.AuthV4WebViewListener {
    override fun onPostWebView(select: String?) {
        val result = ResultAPI()
        LoggerImpl.apiCallbackLog(Auth.TAG, fApiName, result.toString())
        listener?.onAuthShowTerms(result)
        // Finishing after the listener call means the listener runs while the screen still exists.
        activity.finish()
    }
}
