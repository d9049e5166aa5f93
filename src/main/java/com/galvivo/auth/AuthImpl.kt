/*
 * Starts the v1 login and terms screens from the game's current activity and routes login results
 * to listeners. Each start sets its in-progress flag before launching, so a second call made while
 * the flag is set gets an immediate -1 AuthInProgress instead of a second screen.
 * LoginRequestCallback clears the login flag when the login center answers.
 */
package com.galvivo.auth

import android.content.Intent
import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.UrlManager
import com.galvivo.ui.HiveUiActivity

object AuthImpl {
    /** Set while a login runs; a login asked for meanwhile is refused. */
    @Volatile var isLoginInProgress = false
    /** Set while the terms are shown; terms asked for meanwhile are refused. */
    @Volatile var isInProgressTerms = false
    var peppermintCurrentUid: String? = null
    /**
     * Read from Property on each access, so it gives the value stored at that moment.
     */
    val DID: String? get() = Property.INSTANCE.getValue(AuthKeys.DID)

    fun login(listener: Auth.AuthLoginListener?) {
        val fApiName = "Auth.login"
        if (isLoginInProgress) {
            // The refusal goes through onLoginFinish, so it is logged like any other result, with
            // null vid and token.
            return onLoginFinish(ResultAPI(-1, ResultAPI.Code.AuthInProgress, "login in progress"), Auth.LoginType.ACCOUNT, null, null, fApiName, listener)
        }
        isLoginInProgress = true
        val intent = Intent()
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, InternalAccountLoginLifecycle(fApiName, listener, intent))
    }

    fun onLoginFinish(result: ResultAPI, loginType: Auth.LoginType, vid: String?, accessToken: String?,
                      fApiName: String?, listener: Auth.AuthLoginListener?) {
        // Logs first; listener may be null, in which case only the log remains.
        LoggerImpl.apiCallbackLog(Auth.TAG, fApiName, result.toString())
        listener?.onAuthLogin(result, loginType, vid, accessToken)
    }

    fun showTerms(listener: Auth.AuthShowTermsListener?) {
        if (isInProgressTerms) {
            listener?.onAuthShowTerms(ResultAPI(-1, ResultAPI.Code.AuthInProgress, "terms in progress"))
            return
        }
        isInProgressTerms = true
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), Intent(), ShowTermsLifecycle(UrlManager.AuthV4.terms, listener, "Auth.showTerms"))
    }
}
