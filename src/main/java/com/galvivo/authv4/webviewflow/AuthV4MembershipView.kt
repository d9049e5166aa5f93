/*
 * Membership web screen built on AuthV4WebView, using the theme close button and a caller-supplied
 * post body and scheme. createWebView inflates the membership layout, makes the web view
 * transparent and installs HiveMembershipWebViewCallback. That callback routes hive, c2shub and
 * custom-scheme URLs to handleHiveScheme. The handler turns login and logout URLs into
 * HiveMembershipListener calls, then either passes the URL to setSelect and closes the screen, or
 * loads a redirect in the same web view. Other hosts go to the base handler, and cutout spacers
 * are sized the same way as on the Apple sign-in screen.
 */
package com.galvivo.authv4.webviewflow

import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.galvivo.AuthV4
import com.galvivo.core.Scheme
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.Resource
import com.galvivo.ui.ViewResizer
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.ui.webview.HiveWebView
import com.galvivo.ui.webview.HiveWebViewClient

/**
 * The listener is kept with its membership type so login and logout can be reported, while the
 * base receives the same object as a plain AuthV4WebViewListener. The host passed to the base is
 * empty.
 */
class AuthV4MembershipView(
    activity: Activity,
    url: String,
    postData: String,
    scheme: String,
    private val onPostWebViewListener: HiveMembershipListener
) : AuthV4WebView(
    activity,
    url,
    postData,
    scheme,
    "",
    CloseButtonType.TYPE_THEME,
    onPostWebViewListener
) {

    override fun createWebView(webViewClient: HiveWebViewClient) {

        activity.setContentView(Resource.getLayoutId(activity, DIALOG_AD_DIALOG_RESOURCE_NAME))
        viewResizer = ViewResizer(activity)

        webView = activity.findViewById(Resource.getViewId(activity, DIALOG_MEMBERSHIP_WEBVIEW_RESOURCE_NAME)) as HiveWebView
        // Made transparent so the layout behind the web view shows wherever the page draws no
        // background.
        webView.setBackgroundColor(Color.TRANSPARENT)

        progressBar = activity.findViewById(Resource.getViewId(activity, DIALOG_AD_SPINNER_RESOURCE_NAME)) as ProgressBar
        progressBar?.visibility = View.GONE

        val button = activity.findViewById<HiveAnimationButton>(Resource.getViewId(activity, MEMBERSHIP_CLOSE_BUTTON))
        setButtonType(closeButtonType, button)
        button.setOnClickedListener {
            dismiss()
        }
        // Settings get a HiveMembershipWebViewCallback rather than the given client, so scheme
        // URLs from the page reach handleHiveScheme below.
        setWebViewSettings(HiveMembershipWebViewCallback())
        onApplyWindowInsets()
    }

    override fun handleHiveScheme(uri: Uri): Boolean {

        LoggerImpl.dL(AuthV4.getTAG(),"[AuthV4MembershipView] \nhandleHiveScheme: $uri\n")
        LoggerImpl.dR(AuthV4.getTAG(),"[AuthV4MembershipView] \nhandleHiveScheme: ${uri.toString().length}\n")

        // A URL without a host goes straight to the base handler. For login and logout, close
        // defaults to true, so the screen closes unless the URL carries close=false or close=0.
        uri.host?.let { host ->

            var shouldClose: Boolean = true
            var redirectUrl: String? = null

            when(host) {
                "login" -> {
                    try {
                        shouldClose = uri.getBooleanQueryParameter("close", true)
                        redirectUrl = uri.getQueryParameter("redirect")
                        val uid = uri.getQueryParameter("uid")
                        val sessionKey = uri.getQueryParameter("sessionkey")
                        val member = uri.getQueryParameter("member")
                        val name = uri.getQueryParameter("profile_name")
                        val img = uri.getQueryParameter("profile_img")
                        // onLogin fires only when member is non-blank; uid, the session key and
                        // the profile fields may be null. Closing or redirecting follows either
                        // way. For example, login?member=m1&close=false&redirect=X reports the
                        // login and then loads X instead of closing.
                        if (!member.isNullOrBlank()) {
                            onPostWebViewListener.onLogin(uid, sessionKey, member, name, img)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                "logout" -> {
                    // onLogout is called before the close flag is read, so it fires even when the
                    // screen stays open.
                    onPostWebViewListener.onLogout()
                    // Logout's close and redirect are handled here only, not by the common block below
                    var logoutRedirectUrl: String? = null
                    try {
                        shouldClose = uri.getBooleanQueryParameter("close", true)
                        logoutRedirectUrl = uri.getQueryParameter("redirect")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Closing takes precedence: a redirect is followed only when close is false
                    // and the redirect value is non-blank. With close=false and no redirect, the
                    // screen simply stays as it is.
                    if (shouldClose) {
                        setSelect(uri.toString())
                        dismiss()
                    } else if (!logoutRedirectUrl.isNullOrBlank()) {
                        webView.loadUrl(logoutRedirectUrl)
                    }
                    return true
                }
                else -> return super.handleHiveScheme(uri)
            }

            // Same rule as logout: with close true, the full URL goes to setSelect and the screen
            // is dismissed. Otherwise a non-blank redirect loads in place. Either way, returning
            // true marks the URL as handled.
            if (shouldClose) {
                setSelect(uri.toString())
                dismiss()
            } else if (!redirectUrl.isNullOrBlank()) {
                LoggerImpl.dL("[AuthV4MembershipView] redirect : $redirectUrl")
                LoggerImpl.dR("[AuthV4MembershipView] redirect")
                webView.loadUrl(redirectUrl)
            }

            return true
        }

        return super.handleHiveScheme(uri)
    }

    /**
     * Declared as an inner class so it can reach this view's scheme and handleHiveScheme.
     */
    private inner class HiveMembershipWebViewCallback: WebViewCallBack() {

        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {

            LoggerImpl.i(AuthV4.getTAG(),"[AuthV4MembershipView] \nschemeEvent: $scheme\n")
            try {
                when(scheme.scheme) {
                    "hive", "c2shub", this@AuthV4MembershipView.scheme -> {
                        return handleHiveScheme(Uri.parse(scheme.url))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return super.schemeEvent(view, scheme)
        }
    }

    /**
     * Same cutout handling as the Apple sign-in screen: the top spacer's height comes from
     * safeInsetTop and the side widths from safeInsetLeft and safeInsetRight. Insets are returned
     * unchanged, and nothing is registered below API 28.
     */
    private fun onApplyWindowInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            this.activity.findViewById<LinearLayout>(Resource.getViewId(activity, "topCutoutLayout"))
                .setOnApplyWindowInsetsListener { v, insets ->
                    insets?.let {
                        val displayCutout = insets.getDisplayCutout()
                        if (displayCutout != null) {
                            val params = v.layoutParams
                            params.height = displayCutout.safeInsetTop
                            v.layoutParams = params
                        }
                    }
                    return@setOnApplyWindowInsetsListener insets
                }
            this.activity.findViewById<LinearLayout>(Resource.getViewId(activity, "leftCutoutLayout"))
                .setOnApplyWindowInsetsListener { v, insets ->
                    insets?.let {
                        val displayCutout = insets.getDisplayCutout()
                        if (displayCutout != null) {
                            val params = v.layoutParams
                            params.width = displayCutout.safeInsetLeft
                            v.layoutParams = params
                        }
                    }
                    return@setOnApplyWindowInsetsListener insets
                }
            this.activity.findViewById<LinearLayout>(Resource.getViewId(activity, "rightCutoutLayout"))
                .setOnApplyWindowInsetsListener { v, insets ->
                    insets?.let {
                        val displayCutout = insets.getDisplayCutout()
                        if (displayCutout != null) {
                            val params = v.layoutParams
                            params.width = displayCutout.safeInsetRight
                            v.layoutParams = params
                        }
                    }
                    return@setOnApplyWindowInsetsListener insets
                }
        }
    }

    /**
     * These names are resolved at runtime through Resource, so renaming a layout or view id breaks
     * the lookups.
     */
    companion object {
        const val MEMBERSHIP_CLOSE_BUTTON = "hive_authv4_close_button"
        const val DIALOG_AD_DIALOG_RESOURCE_NAME = "hive_authv4_membership_dialog"
        const val DIALOG_MEMBERSHIP_WEBVIEW_RESOURCE_NAME = "hive_authv4_webview"
        const val DIALOG_AD_SPINNER_RESOURCE_NAME = "hive_authv4_webview_spinner"
    }

    /**
     * Adds login and logout callbacks; member is non-null because onLogin is called only after a
     * non-blank check.
     */
    interface HiveMembershipListener : AuthV4WebViewListener {

        fun onLogin(uid: String?, sessionKey: String?, member: String, name: String?, img: String?)
        fun onLogout()
    }
}
