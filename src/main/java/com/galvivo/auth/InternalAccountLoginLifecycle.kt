/*
 * Runs the account login dialog inside a host activity. onCreate picks a dialog theme from
 * SocialHiveImpl.authDialogClear, builds the dialog and shows it. The dialog's callback decides
 * the outcome: a success that does not need a guest login starts a LoginCenter request handled by
 * LoginRequestCallback; any other result clears AuthImpl.isLoginInProgress and reports an error
 * through AuthImpl.onLoginFinish. Every branch then finishes the activity. Back presses and
 * destruction are passed on to the dialog, so onCreate must run before either of them.
 */
package com.galvivo.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.social.SocialDialog
import com.galvivo.social.SocialHiveImpl
import com.galvivo.ui.OnActivityLifecycle

internal class InternalAccountLoginLifecycle(private val fApiName: String?,
                                             private val listener : Auth.AuthLoginListener?,
                                             private val intent: Intent?) : OnActivityLifecycle() {

    /**
     * Set only in onCreate, so onBackPressed or onDestroy arriving before it would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var socialDialog : SocialDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        val isClear = SocialHiveImpl.authDialogClear
        // The clear flag selects the translucent theme and is also passed to the dialog itself;
        // otherwise the opaque black theme is used.
        val theme: Int = if (isClear) {
            android.R.style.Theme_Translucent_NoTitleBar
        } else {
            android.R.style.Theme_Black_NoTitleBar
        }
        socialDialog = SocialDialog.loginHive(activity, theme, isClear) { loginHiveResult, jsonData ->
            LoggerImpl.d("internalAccountLogin onShowHiveDialogWithData loginHiveResult $loginHiveResult")
            LoggerImpl.d("internalAccountLogin onShowHiveDialogWithData jsonData $jsonData")
            // Stays false when jsonData is null, when the key is absent (optBoolean then returns
            // false) or when reading throws, so only an explicit true takes the guest-login error
            // path.
            var needGuestLogin = false
            try {
                if (jsonData != null) {
                    needGuestLogin = jsonData.optBoolean("needGuestLogin")
                }
            } catch (ex: Exception) {

            }
            if (loginHiveResult.isSuccess) {
                if (needGuestLogin) {
                    val error = "[Login] [internalAccountLogin] login error need guest login."
                    LoggerImpl.w(Auth.TAG, error)
                    // The flag is cleared before onLoginFinish is called.
                    AuthImpl.isLoginInProgress = false
                    val err = ResultAPI(-5, ResultAPI.Code.AuthNetworkErrorGuestLogin, error)
                    AuthImpl.onLoginFinish(err, Auth.LoginType.ACCOUNT, null, null, fApiName, listener)
                    activity.finish()
                    return@loginHive
                }

                // The outcome of this request reaches the listener through LoginRequestCallback.
                // The activity is still finished at the end of the callback without waiting for
                // the request to complete.
                AuthNetwork.LoginCenter.login().request(
                    LoginRequestCallback(fApiName, listener, intent)
                )
            } else {
                val error = "[Login] [internalAccountLogin] Hive Login canceled : $loginHiveResult"
                LoggerImpl.w(Auth.TAG, error)
                AuthImpl.isLoginInProgress = false
                val err = ResultAPI(-6, ResultAPI.Code.AuthHIVESocialLoginCancelled, error)
                AuthImpl.onLoginFinish(err, Auth.LoginType.ACCOUNT, null, null, fApiName, listener)
            }
            activity.finish()
        }
        socialDialog.show()
    }

    override fun onBackPressed(): Boolean {
        return socialDialog.onBackPressed()
    }

    override fun onDestroy(activity: Activity) {
        // The dialog is dismissed here only when the base class's isCalledFinish is false.
        if (!isCalledFinish) {
            socialDialog.dismiss()
        }
        super.onDestroy(activity)
    }

}
