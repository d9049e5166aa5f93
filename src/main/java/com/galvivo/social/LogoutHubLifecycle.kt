/*
 * Shows the logout dialog when the hosting activity is created; the dialog's outcome goes to a
 * LogoutHubDataListener built from the caller's listener and the activity.
 */
package com.galvivo.social

import android.app.Activity
import android.os.Bundle
import com.galvivo.SocialHive
import com.galvivo.ui.OnActivityLifecycle

internal class LogoutHubLifecycle(
    private val listener: SocialHive.ShowPeppermintDialogListener
) : OnActivityLifecycle() {

    lateinit var socialDialog: SocialDialog


    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        socialDialog = SocialDialog.logoutHive(activity, LogoutHubDataListener(listener, activity))
        socialDialog.show()
    }
}
