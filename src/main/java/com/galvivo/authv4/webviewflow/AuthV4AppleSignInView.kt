/*
 * Builds the Apple sign-in screen as a subclass of AuthV4WebView, passing the base an empty post
 * body, the given scheme and host, and the Apple close-button type. Its createWebView override
 * inflates the dialog layout into the activity and looks up the web view, spinner and close button
 * from that content. It then applies the base settings with the client it was given. On Android P
 * and later it also sizes three cutout spacer views from the display cutout's safe insets, so the
 * content stays clear of a notch.
 */
package com.galvivo.authv4.webviewflow

import android.app.Activity
import android.os.Build
import android.view.View
import android.widget.LinearLayout

import com.galvivo.ui.Resource
import com.galvivo.ui.ViewResizer
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.ui.webview.HiveWebViewClient

@Suppress("unused")
class AuthV4AppleSignInView(
    activity: Activity,
    url: String,
    scheme: String,
    host: String,
    onPostWebViewListener: AuthV4WebViewListener
): AuthV4WebView(
    activity,
    url,
    "",
    scheme,
    host,
    CloseButtonType.TYPE_SIGN_IN_APPLE,
    onPostWebViewListener) {

    /**
     * The layout must be set first, because every findViewById below searches the content that
     * setContentView has just inflated.
     */
    override fun createWebView(webViewClient: HiveWebViewClient) {

        activity.setContentView(Resource.getLayoutId(activity, DIALOG_APPLE_SIGN_IN_DIALOG_RESOURCE_NAME))
        viewResizer = ViewResizer(activity)

        webView = activity.findViewById(Resource.getViewId(activity, DIALOG_APPLE_SIGN_IN_WEBVIEW_RESOURCE_NAME))
        webView.requestOptions.setSupportHiveTheme(false)

        progressBar = activity.findViewById(Resource.getViewId(activity, DIALOG_APPLE_SIGN_IN_SPINNER_RESOURCE_NAME))
        progressBar?.visibility = View.GONE

        val button = activity.findViewById<HiveAnimationButton>(Resource.getViewId(activity, APPLE_SIGN_IN_CLOSE_BUTTON))
        // The button's look comes from closeButtonType, which the constructor fixed to
        // TYPE_SIGN_IN_APPLE.
        setButtonType(closeButtonType, button)
        button.setOnClickedListener {
            dismiss()
        }

        // Settings use the client passed in by the caller, unlike the membership screen, which
        // installs its own callback.
        setWebViewSettings(webViewClient)
        onApplyWindowInsets()
    }

    /**
     * Each listener resizes one spacer: the top spacer's height takes safeInsetTop, and the side
     * spacers' widths take safeInsetLeft and safeInsetRight. For example, a 90px top cutout gives
     * the top spacer a height of 90. Insets are returned unchanged, and when there is no cutout
     * the spacers keep their layout sizes. Below API 28 no listener is registered.
     */
    private fun onApplyWindowInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity.findViewById<LinearLayout>(Resource.getViewId(activity, "topCutoutLayout"))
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
            activity.findViewById<LinearLayout>(Resource.getViewId(activity, "leftCutoutLayout"))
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
            activity.findViewById<LinearLayout>(Resource.getViewId(activity, "rightCutoutLayout"))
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
     * These names are resolved at runtime through Resource, so they must match the layout and view
     * ids in the packaged resources.
     */
    companion object {
        private const val APPLE_SIGN_IN_CLOSE_BUTTON = "hive_authv4_close_button"
        private const val DIALOG_APPLE_SIGN_IN_DIALOG_RESOURCE_NAME = "hive_authv4_applesignin_dialog"
        private const val DIALOG_APPLE_SIGN_IN_WEBVIEW_RESOURCE_NAME = "hive_authv4_webview"
        private const val DIALOG_APPLE_SIGN_IN_SPINNER_RESOURCE_NAME = "hive_authv4_webview_spinner"
    }
}
