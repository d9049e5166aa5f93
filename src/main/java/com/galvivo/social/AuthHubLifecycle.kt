/*
 * Hosts the social login dialog inside an activity and turns its outcome into one callback to the
 * caller's listener. onCreate builds either the PGS sign-up dialog or the themed login dialog,
 * attaches any extra post data and shows it. The dialog's result handler tags the result JSON,
 * forwards it, clears the shared SocialHiveImpl.isAuthHubInProgress flag and finishes the
 * activity. onDestroy covers the case where the activity goes away without that path and reports a
 * user cancel.
 */
package com.galvivo.social

import android.app.Activity
import android.os.Bundle
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

internal class AuthHubLifecycle(
    private val loginType: SocialHiveImpl.AuthLoginWebviewType,
    private val jsonData: JSONObject?,
    private val listener: SocialHive.ShowPeppermintDialogListener
) : OnActivityLifecycle() {

    /**
     * Set only in onCreate, so onBackPressed and anything else that touches it needs onCreate to
     * have run first.
     */
    lateinit var socialDialog: SocialDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        when (loginType) {
            SocialHiveImpl.AuthLoginWebviewType.PGS -> {
                socialDialog = SocialDialog.loginPGS(activity,  object :
                    SocialHive.ShowHiveDialogDataListener {
                    override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
                        // A null payload from the dialog is replaced with an empty object so the
                        // type tag can still be added.
                        val resultData = jsonData ?: JSONObject()
                        try {
                            resultData.put("type", "pgs/signup")
                        } catch (e: Exception) {
                            LoggerImpl.i("authHub, socialDialog onShowHiveDialogWithData(PGS) exception : $e")
                        }

                        listener.onPeppermintDialog(result, SocialHiveImpl.getSocialDialogResultJson(result, resultData))
                        // Clearing the shared flag here, as onDestroy also does, leaves it false
                        // whichever way the activity ends.
                        SocialHiveImpl.isAuthHubInProgress = false
                        activity.finish()
                    }
                })
            }

            else -> {
                // With isClear set, the dialog gets a translucent theme and is also passed
                // isClear; otherwise it uses the opaque black theme.
                val theme = if (SocialHiveImpl.isClear) {
                    LoggerImpl.i("authHub, socialDialog, theme change to Theme_Translucent_NoTitleBar_Fullscreen")
                    android.R.style.Theme_Translucent_NoTitleBar
                } else {
                    android.R.style.Theme_Black_NoTitleBar
                }
                socialDialog = SocialDialog.loginHive(
                    activity,
                    theme,
                    SocialHiveImpl.isClear,
                    object : SocialHive.ShowHiveDialogDataListener {
                        override fun onShowHiveDialogWithData(
                            result: ResultAPI,
                            jsonData: JSONObject?
                        ) {
                            val resultData = jsonData ?: JSONObject()
                            try {
                                resultData.put("type", "auth")
                            } catch (e: Exception) {
                                LoggerImpl.i("authHub, socialDialog onShowHiveDialogWithData(HIVE) exception : $e")
                            }

                            listener.onPeppermintDialog(
                                result,
                                SocialHiveImpl.getSocialDialogResultJson(result, resultData)
                            )
                            SocialHiveImpl.isAuthHubInProgress = false
                            activity.finish()
                        }
                    })
            }
        }

        // Extra post data from the caller is attached only when given, and always before the
        // dialog is shown.
        if (jsonData != null)
            socialDialog.setAdditionalPostData(jsonData)
        socialDialog.show()
    }

    /**
     * Back presses are passed to the dialog, and its Boolean is returned unchanged.
     */
    override fun onBackPressed(): Boolean = socialDialog.onBackPressed()

    override fun onDestroy(activity: Activity) {
        val resultData = JSONObject()
        try {
            resultData.put("type", "auth")
        } catch (e: Exception) {
            LoggerImpl.i("authHub, socialDialog onShowHiveDialogWithData(HIVE) onDestroy exception : $e")
        }

        SocialHiveImpl.isAuthHubInProgress = false
        // The cancel result uses code -6 with SocialHIVESocialDialogClosed, paired with JSON
        // tagged type auth whichever login type was shown.
        val result = ResultAPI(
            -6,
            ResultAPI.Code.SocialHIVESocialDialogClosed,
            "User Cancel"
        )

        // Closed without a result from the dialog: report it as a user cancel
        if (!isCalledFinish())
            listener.onPeppermintDialog(result, SocialHiveImpl.getSocialDialogResultJson(result, resultData))

        super.onDestroy(activity)
    }
}
