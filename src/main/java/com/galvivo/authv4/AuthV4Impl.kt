/*
 * Opens a HiveUiActivity on the most recent game activity and hands it a lifecycle object for
 * sign-in, terms or agreements. Each result reaches its listener later through that lifecycle, not
 * from these calls. Sign-in passes the common device and app info as a JSON string.
 */
package com.galvivo.authv4

import android.content.Intent
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.auth.ProcessAgreementShowingLifecycle
import com.galvivo.core.putCI
import com.galvivo.protocol.UrlManager
import com.galvivo.ui.HiveUiActivity
import org.json.JSONObject

object AuthV4Impl {
    /** Set while the terms are shown; terms asked for meanwhile are refused. */
    @Volatile var isInProgressTerms = false

    /** One agreement to accept: its title and the URL of its text; agreed once checked. */
    class Agreement(val title: String, val url: String) {
        var agreed = false
    }

    fun signIn(listener: AuthV4.AuthV4SignInListener) {
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), Intent(),
            AuthV4SignInLifecycle(JSONObject().putCI().toString(), "AuthV4.signIn", listener))
    }

    fun showTerms(listener: AuthV4.AuthV4ShowTermsListener) {
        if (isInProgressTerms) {
            listener.onAuthV4ShowTerms(ResultAPI(-1, ResultAPI.Code.AuthInProgress, "terms in progress"))
            return
        }
        // The flag is set before the launch, so a second call made while the terms activity is
        // still starting is refused.
        isInProgressTerms = true
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), Intent(), AuthV4TermsLifecycle(UrlManager.AuthV4.terms, listener, "AuthV4.showTerms"))
    }

    fun showAgreement(agreements: ArrayList<Agreement>) {
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), Intent(), ProcessAgreementShowingLifecycle(agreements))
    }
}
