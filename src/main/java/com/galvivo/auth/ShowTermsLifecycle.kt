/*
 * Shows the terms web view for reviewUrl inside a host activity. Results go through a
 * TermsWebViewListener built from the listener, the activity and fApiName. Resume, pause and back
 * presses are passed on to the view. onDestroy always clears AuthImpl.isInProgressTerms.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Bundle
import com.galvivo.Auth
import com.galvivo.authv4.webviewflow.AuthV4TermsView
import com.galvivo.ui.OnActivityLifecycle

internal class ShowTermsLifecycle(private val reviewUrl: String?,
                                  private val listener: Auth.AuthShowTermsListener?,
                                  private val fApiName: String?) : OnActivityLifecycle() {

    /**
     * Assigned in onCreate, so every later override depends on onCreate having run.
     */
    lateinit var authV4TermsView : AuthV4TermsView

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        authV4TermsView = AuthV4TermsView(activity, reviewUrl, TermsWebViewListener(listener, activity, fApiName))
        authV4TermsView.show()

    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)

        authV4TermsView.onResume()
    }

    override fun onPause(activity: Activity) {
        authV4TermsView.onPause()

        super.onPause(activity)
    }

    override fun onBackPressed(): Boolean {
        return authV4TermsView.onBackPressed()
    }

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish) {
            authV4TermsView.dismiss()
        }
        // Runs whether or not the dismiss above happened, so the flag is reset whenever this
        // activity is destroyed.
        AuthImpl.isInProgressTerms = false
        super.onDestroy(activity)
    }
}
