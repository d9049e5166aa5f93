package com.galvivo

import android.content.Intent
import com.galvivo.auth.AuthImpl
import com.galvivo.auth.ShowAdultConfirmLifecycle
import com.galvivo.ui.HiveUiActivity

/** Auth v1: the Hive account login, the terms and the adult confirm. */
object Auth {
    const val TAG = "Auth"

    enum class LoginType { ACCOUNT }

    fun interface AuthLoginListener {
        fun onAuthLogin(result: ResultAPI, loginType: LoginType, vid: String?, accessToken: String?)
    }

    fun interface AuthShowTermsListener {
        fun onAuthShowTerms(result: ResultAPI)
    }

    fun interface AuthAdultConfirmListener {
        fun onAuthAdultConfirm(result: ResultAPI)
    }

    /** Hive account login in the social login dialog, then the login center. */
    @JvmStatic fun login(listener: AuthLoginListener?) = AuthImpl.login(listener)

    @JvmStatic fun showTerms(listener: AuthShowTermsListener?) = AuthImpl.showTerms(listener)

    @JvmStatic fun showAdultConfirm(listener: AuthAdultConfirmListener?) =
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), Intent(), ShowAdultConfirmLifecycle(listener))
}
