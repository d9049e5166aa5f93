/*
 * Opens a social dialog when the activity is created and dismisses it when the activity is
 * destroyed. Inquiry subpaths get an auth dialog, and any other subpath gets a web dialog for the
 * URL built from that subpath. Both dialogs wrap the caller's listener together with the activity.
 */
package com.galvivo.social

import android.app.Activity
import android.os.Bundle

import com.galvivo.SocialHive
import com.galvivo.auth.AuthSocialDialog
import com.galvivo.ui.OnActivityLifecycle

class ShowHiveSocialDialogLifecycle(private val subpath: String, private val listener: SocialHive.ShowHiveDialogDataListener) : OnActivityLifecycle() {


    var dialog: SocialDialog? = null
    var authSocialDialog: AuthSocialDialog? = null


    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        if (subpath == SocialHive.HiveDialogType.MYINQUIRY.value ||
                subpath == SocialHive.HiveDialogType.INQUIRY.value) {
            authSocialDialog = AuthSocialDialog(activity, subpath,
                    AuthDialogDataListener(listener, activity))
            authSocialDialog?.show()

        } else {
            dialog = SocialDialog(activity,
                    SocialHiveImpl.getUrlWithSubpath(subpath), true,
                    DialogDataListener(listener, activity))
            dialog?.show()
        }
    }

    override fun onDestroy(activity: Activity) {
        // Dismisses only when isCalledFinish() is false. At most one of the two dialogs was
        // created, so the other safe call does nothing.
        if (!isCalledFinish()) {
            dialog?.dismiss()
            authSocialDialog?.dismiss()
        }
        super.onDestroy(activity)
    }

}
