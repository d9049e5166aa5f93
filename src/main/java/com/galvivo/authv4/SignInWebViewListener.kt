/*
 * Turns the sign-in page's answer URL into a result and player info. On success it stores the
 * player in the shared HiveLifecycle account, then logs the callback, tells the listener and
 * finishes the hosting activity.
 */
package com.galvivo.authv4

import android.app.Activity
import android.net.Uri
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.webviewflow.AuthV4WebView
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle

/**
 * The sign-in view closed. The page's answer hive://signin?player_id=..&player_token=.. signs the
 * player in (a v4 account); no answer is a cancel, an answer without a numeric player_id is invalid.
 */
internal class SignInWebViewListener(private val fApiName: String,
                                     private val listener: AuthV4.AuthV4SignInListener,
                                     private val context: Activity) : AuthV4WebView.AuthV4WebViewListener {
    override fun onPostWebView(select: String?) {
        val uri = select?.let { Uri.parse(it) }
        // toLongOrNull gives null for a missing or non-numeric player_id, such as player_id=12a.
        // That makes the result invalid rather than throwing.
        val playerId = uri?.getQueryParameter("player_id")?.toLongOrNull()
        val playerInfo = playerId?.let { AuthV4.PlayerInfo(it, uri.getQueryParameter("player_token")) }
        val result = when {
            uri == null -> ResultAPI(-6, ResultAPI.Code.AuthV4CancelDialog, "sign-in closed")
            playerInfo == null -> ResultAPI(-1, ResultAPI.Code.AuthV4InvalidResponseData, "no player_id")
            else -> ResultAPI()
        }
        // The account is written before the listener runs, so the listener already sees the new
        // vid, vidType and token.
        playerInfo?.let {
            HiveLifecycle.account.vid = it.playerId.toString()
            HiveLifecycle.account.vidType = "v4"
            HiveLifecycle.account.accessToken = it.playerToken
        }
        LoggerImpl.apiCallbackLog(AuthV4.getTAG(), fApiName, result.toString())
        listener.onAuthV4SignIn(result, playerInfo)
        context.finish()
    }
}
