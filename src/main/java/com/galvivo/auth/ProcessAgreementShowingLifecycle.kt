/*
 * Shows the agreement view for the given agreements inside a host activity. The view is built in
 * onCreate with an AgreementDialogListener bound to that activity. Later lifecycle events are
 * passed on to it: resume after the base call, pause before it, back presses directly.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Bundle
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.webviewflow.AuthV4AgreementView
import com.galvivo.ui.OnActivityLifecycle
import java.util.ArrayList

internal class ProcessAgreementShowingLifecycle(private val agreementArrayList: ArrayList<AuthV4Impl.Agreement>) : OnActivityLifecycle() {

    /**
     * Assigned in onCreate, which the other overrides rely on having already run.
     */
    lateinit var authV4AgreementView : AuthV4AgreementView

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        authV4AgreementView = AuthV4AgreementView(activity, agreementArrayList, AgreementDialogListener(activity))
        authV4AgreementView.show()
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)

        authV4AgreementView.onResume()
    }

    override fun onPause(activity: Activity) {
        authV4AgreementView.onPause()

        super.onPause(activity)
    }

    override fun onBackPressed(): Boolean {
        return authV4AgreementView.onBackPressed()
    }

    override fun onDestroy(activity: Activity) {
        // Dismisses only when the base class's isCalledFinish is false.
        if (!isCalledFinish) {
            authV4AgreementView.dismiss()
        }
        super.onDestroy(activity)
    }
}
