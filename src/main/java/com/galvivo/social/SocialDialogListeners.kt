/*
 * Adapters handed to SocialDialog. Each one forwards the result to the caller's listener first and
 * only then finishes the activity, so the caller hears before that activity goes away. They differ
 * only in what they forward.
 */
package com.galvivo.social

import android.app.Activity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

// Each hands the dialog's result to the caller's listener and finishes the activity it runs in.

/** For ShowHiveDialogListener, which takes the result only. */
class SocialDialogEventListener(private val listener: SocialHive.ShowHiveDialogListener, private val activity: Activity) :
    SocialHive.ShowHiveDialogDataListener {
    /**
     * The JSON data is dropped; only the result reaches the listener.
     */
    override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
        listener.onShowHiveDialog(result)
        activity.finish()
    }
}

/**
 * Forwards the result and data unchanged; its subclasses add nothing but their type.
 */
open class SocialDialogEventListener2(private val listener: SocialHive.ShowHiveDialogDataListener, private val activity: Activity) :
    SocialHive.ShowHiveDialogDataListener {
    override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
        listener.onShowHiveDialogWithData(result, jsonData)
        activity.finish()
    }
}

/** The SocialDialog of a subpath. */
class DialogDataListener(listener: SocialHive.ShowHiveDialogDataListener, activity: Activity) :
    SocialDialogEventListener2(listener, activity)

/** The AuthSocialDialog of the inquiry subpaths. */
class AuthDialogDataListener(listener: SocialHive.ShowHiveDialogDataListener, activity: Activity) :
    SocialDialogEventListener2(listener, activity)

class GuestApiDialogListener(listener: SocialHive.ShowHiveDialogDataListener, activity: Activity) :
    SocialDialogEventListener2(listener, activity)

class LogoutHubDataListener(private val listener: SocialHive.ShowPeppermintDialogListener, private val activity: Activity) :
    SocialHive.ShowHiveDialogDataListener {
    override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
        // The result and data are merged by SocialHiveImpl.getSocialDialogResultJson and passed on
        // alongside the result.
        listener.onPeppermintDialog(result, SocialHiveImpl.getSocialDialogResultJson(result, jsonData))
        activity.finish()
    }
}
