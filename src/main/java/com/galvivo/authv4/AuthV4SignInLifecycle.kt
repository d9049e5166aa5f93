/*
 * Shows a sign-in web view inside an activity's lifecycle. onCreate builds the view from the
 * posted data and a listener that passes results on to the caller's sign-in listener, then shows
 * it. Later callbacks pass resume, pause, back presses and teardown to that view. Because the view
 * is lateinit, onCreate must run before any other callback.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle

import com.galvivo.AuthV4
import com.galvivo.authv4.webviewflow.AuthV4WebView
import com.galvivo.protocol.UrlManager
import com.galvivo.ui.OnActivityLifecycle

class AuthV4SignInLifecycle internal constructor(
    private val postData: String,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener
) : OnActivityLifecycle() {

    lateinit var authV4WebView: AuthV4WebView

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        authV4WebView = AuthV4WebView(
            context = activity,
            url = UrlManager.AuthV4.viewIdp,
            postData = postData,
            gameCode = "hive",
            tabMode = "signin",
            closeType = AuthV4WebView.CloseButtonType.TYPE_NORMAL,
            webViewListener = SignInWebViewListener(
                fApiName = fApiName,
                listener = listener,
                context = activity
            )
        )
        authV4WebView.show()
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)
        authV4WebView.onResume()
    }

    override fun onPause(activity: Activity) {
        // The view is paused before the base class handles pause, the reverse of onResume, where
        // the base runs first.
        authV4WebView.onPause()
        super.onPause(activity)
    }

    override fun onBackPressed(): Boolean {
        // Whether the back press is consumed is decided only by the view's return value.
        return authV4WebView.onBackPressed()
    }

    override fun onDestroy(activity: Activity) {
        // The view is dismissed only when isCalledFinish() is false.
        if (isCalledFinish().not()) {
            authV4WebView.dismiss()
        }
        super.onDestroy(activity)
    }
}
