/*
 * Sets up a terms-of-service page on top of the shared web view base class, passing the URL (or an
 * empty string when it is null), empty strings for the other text arguments, and a themed close
 * button. createWebView replaces the activity's content with a terms layout and looks up the web
 * view, spinner and close button by resource name. The close button is wired to dismiss, and the
 * web view client is handed over last.
 */
package com.galvivo.authv4.webviewflow

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ProgressBar
import com.galvivo.ui.Resource
import com.galvivo.ui.ViewResizer
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.ui.webview.HiveWebView
import com.galvivo.ui.webview.HiveWebViewClient

/**
 * A null url reaches the base class as an empty string.
 */
class AuthV4TermsView(
    context: Activity, url: String?, webViewListener: AuthV4WebView.AuthV4WebViewListener
) : AuthV4WebView(
    context, url ?: "", "", "", "",
    AuthV4WebView.CloseButtonType.TYPE_THEME, webViewListener
) {
    override fun createWebView(webViewClient: HiveWebViewClient) {
        activity.setContentView(Resource.getLayoutId(activity, "hive_authv4_terms_dialog"))
        viewResizer = ViewResizer(activity)
        activity.window?.decorView?.background = ColorDrawable(Color.WHITE)
        webView =
            activity.findViewById<View>(Resource.getViewId(activity, "hive_authv4_webview")) as HiveWebView
        // A transparent web view lets the white window background set above show through.
        webView.setBackgroundColor(Color.TRANSPARENT)
        progressBar = activity.findViewById<View>(
            Resource.getViewId(activity, "hive_authv4_webview_spinner")
        ) as ProgressBar
        val closeButton: HiveAnimationButton = activity.findViewById(
            Resource.getViewId(activity, "hive_authv4_close_button")
        )
        // closeButtonType is always TYPE_THEME here.
        setButtonType(closeButtonType, closeButton)
        // The spinner starts hidden.
        progressBar?.visibility = View.GONE
        closeButton.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                dismiss()
            }
        })
        // Runs only after webView, progressBar and the close button are all assigned above.
        setWebViewSettings(webViewClient)
    }
}
