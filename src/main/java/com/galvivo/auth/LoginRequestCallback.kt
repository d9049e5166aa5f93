/*
 * Turns the login center's Login answer into a ResultAPI and hands it back on the main thread.
 */
package com.galvivo.auth

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.protocol.logincenter.Login
import com.galvivo.standalone.HiveLifecycle

/** The login center's answer: the account is kept and the result reaches the listener on main. */
internal class LoginRequestCallback(private val fApiName: String?,
                                    private val listener: Auth.AuthLoginListener?,
                                    @Suppress("UNUSED_PARAMETER") intent: Intent?) : (Login) -> Unit {
    override fun invoke(login: Login) {
        val response = login.response
        val account = HiveLifecycle.account
        val data = response.data
        // Success needs both a successful response and a data object; then vid, vid_type,
        // access_token, uid and did go into the shared account through optString.
        val result = if (response.isSuccess() && data != null) {
            account.vid = data.optString("vid")
            account.vidType = data.optString("vid_type")
            account.accessToken = data.optString("access_token")
            account.uid = data.optString("uid")
            account.did = data.optString("did")
            ResultAPI()
        } else {
            // Otherwise errorCode is -8 and the message carries the response's text.
            ResultAPI(-8, ResultAPI.Code.AuthServerResponseNotSuccessful, "[Login] login center: $response")
        }
        Handler(Looper.getMainLooper()).post {
            // The flag clears before the listener runs, so a listener may start another login
            // without being refused.
            AuthImpl.isLoginInProgress = false
            // vid and token are read from data again, so they are null when there is no data.
            AuthImpl.onLoginFinish(result, Auth.LoginType.ACCOUNT, data?.optString("vid"), data?.optString("access_token"), fApiName, listener)
        }
    }
}
