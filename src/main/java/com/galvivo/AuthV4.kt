package com.galvivo

import com.galvivo.authv4.AuthV4Impl

/** Auth v4: the sign-in web view, the terms and the agreements. */
object AuthV4 {
    @JvmStatic fun getTAG() = "AuthV4"

    class PlayerInfo(val playerId: Long, val playerToken: String?)

    fun interface AuthV4SignInListener {
        fun onAuthV4SignIn(result: ResultAPI, playerInfo: PlayerInfo?)
    }

    fun interface AuthV4ShowTermsListener {
        fun onAuthV4ShowTerms(result: ResultAPI)
    }

    @JvmStatic fun signIn(listener: AuthV4SignInListener) = AuthV4Impl.signIn(listener)

    @JvmStatic fun showTerms(listener: AuthV4ShowTermsListener) = AuthV4Impl.showTerms(listener)

    /** Each agreement's `agreed` tells, once the screen closes, whether it was accepted. */
    @JvmStatic fun showAgreement(agreements: ArrayList<AuthV4Impl.Agreement>) = AuthV4Impl.showAgreement(agreements)
}
