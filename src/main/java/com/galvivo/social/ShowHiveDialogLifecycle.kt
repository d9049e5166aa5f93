/*
 * Builds and shows one dialog when the host activity is created, and dismisses it on destroy
 * unless isCalledFinish() returns true. onCreate picks the dialog kind from additionalInfo and
 * hiveDialogType. Both kinds report to a SocialDialogEventListener that wraps the caller's
 * listener and the activity.
 */
package com.galvivo.social

import android.app.Activity
import android.os.Bundle
import com.galvivo.SocialHive
import com.galvivo.auth.AuthSocialDialog
import com.galvivo.ui.OnActivityLifecycle

class ShowHiveDialogLifecycle(
    private val additionalInfo: String?,
    private val hiveDialogType: SocialHive.HiveDialogType,
    private val url: String,
    private val listener: SocialHive.ShowHiveDialogListener
): OnActivityLifecycle() {

    /**
     * Every onCreate branch sets exactly one of these two fields and leaves the other null. The
     * safe calls in onCreate and onDestroy therefore act only on the dialog that was built.
     */
    var dialog: SocialDialog? = null
    var authSocialDialog: AuthSocialDialog? = null

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        val socialDialogListener =
            SocialDialogEventListener(
                listener,
                activity
            )

        // A non-null additionalInfo takes precedence over the dialog type: it goes straight into a
        // SocialDialog, even for CHATBOT or inquiry types.
        if ( additionalInfo == null ) {
            if (hiveDialogType == SocialHive.HiveDialogType.CHATBOT) {
                // CHATBOT uses the same four-argument form as the additionalInfo branch, with an
                // empty string in that position.
                dialog = SocialDialog(activity, url, "", true, socialDialogListener)
            } else if (hiveDialogType == SocialHive.HiveDialogType.MYINQUIRY || hiveDialogType == SocialHive.HiveDialogType.INQUIRY) {
                authSocialDialog = AuthSocialDialog(activity, hiveDialogType.value, "", socialDialogListener)
            } else {
                dialog = SocialDialog(activity, url, true, socialDialogListener)
            }
        } else {
            dialog = SocialDialog(activity, url, additionalInfo, true, socialDialogListener)
        }

        dialog?.show()
        authSocialDialog?.show()
    }

    override fun onDestroy(activity: Activity) {
        if(!isCalledFinish()) {
            dialog?.dismiss()
            authSocialDialog?.dismiss()
        }
        super.onDestroy(activity)
    }
}
