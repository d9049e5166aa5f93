/*
 * Finishes the hosting activity once the agreement view reports, whatever agreed is; the choice
 * itself is only logged.
 */
package com.galvivo.auth

import android.app.Activity
import com.galvivo.authv4.webviewflow.AuthV4AgreementView
import com.galvivo.logger.LoggerImpl

/** The agreement view closed: the activity finishes. */
internal class AgreementDialogListener(private val activity: Activity) : AuthV4AgreementView.AgreementViewListener {
    override fun onAgreement(agreed: Boolean) {
        LoggerImpl.d("[Agreement] agreed: $agreed")
        activity.finish()
    }
}
