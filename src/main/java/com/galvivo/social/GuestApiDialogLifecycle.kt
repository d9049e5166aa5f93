/*
 * Shows a SocialDialog for the given url when the host activity is created, reporting through a
 * GuestApiDialogListener built from the caller's listener and that activity, and dismisses it on
 * destroy.
 */
package com.galvivo.social

import android.app.Activity
import android.os.Bundle
import com.galvivo.SocialHive
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle

class GuestApiDialogLifecycle(private val url: String, private val listener: SocialHive.ShowHiveDialogDataListener): OnActivityLifecycle() {
    /**
     * Assigned only in onCreate, so an onDestroy without a prior onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dialog: SocialDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        var theme: Int = android.R.style.Theme_Black_NoTitleBar

        // The isClear flag picks the translucent theme and is also passed to the dialog itself.
        if (SocialHiveImpl.isClear) {
            theme = android.R.style.Theme_Translucent_NoTitleBar
            LoggerImpl.i("showGuestApiDialog, socialDialog, theme change to Theme_Translucent_NoTitleBar_Fullscreen")
        }

        dialog = SocialDialog(
            activity,
            url,
            false,
            theme,
            SocialHiveImpl.isClear,
            GuestApiDialogListener(listener, activity)
        )

        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        if(!isCalledFinish()) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }
}
