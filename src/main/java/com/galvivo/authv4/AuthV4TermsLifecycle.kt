/*
 * Shows a terms page, loaded from the given review URL, inside an activity's lifecycle. A listener
 * passes results on to the caller's terms listener. Resume, pause, back presses and teardown are
 * passed to the view. onCreate must run first, since the view is lateinit.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle

import com.galvivo.AuthV4
import com.galvivo.authv4.webviewflow.AuthV4TermsView
import com.galvivo.ui.OnActivityLifecycle

class AuthV4TermsLifecycle internal constructor(
    private val reviewUrl: String,
    private val listener: AuthV4.AuthV4ShowTermsListener,
    private val fApiName: String
) : OnActivityLifecycle() {

    lateinit var authV4TermsView: AuthV4TermsView

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        authV4TermsView = AuthV4TermsView(
            context = activity,
            url = reviewUrl,
            webViewListener = TermsWebViewListener(
                listener = listener,
                context = activity,
                fApiName = fApiName
            )
        )
        authV4TermsView.show()
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)
        authV4TermsView.onResume()
    }

    override fun onPause(activity: Activity) {
        // The view is paused before the base class handles pause.
        authV4TermsView.onPause()
        super.onPause(activity)
    }

    override fun onBackPressed(): Boolean {
        return authV4TermsView.onBackPressed()
    }

    override fun onDestroy(activity: Activity) {
        // The view is dismissed only when isCalledFinish() is false.
        if (isCalledFinish().not()) {
            authV4TermsView.dismiss()
        }
        // The shared in-progress flag is cleared on every destroy, whether or not the view was
        // dismissed here.
        AuthV4Impl.isInProgressTerms = false
        super.onDestroy(activity)
    }
}
