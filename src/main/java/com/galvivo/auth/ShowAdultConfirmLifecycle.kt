/*
 * onCreate builds and shows the view, back presses are left to the view, and onDestroy dismisses
 * it unless isCalledFinish is set; the view's result first reaches the listener, then finishes the
 * activity.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Bundle
import com.galvivo.Auth
import com.galvivo.ui.OnActivityLifecycle

/** Hosts the adult confirm in a HiveUiActivity: its result reaches the listener and ends the screen. */
internal class ShowAdultConfirmLifecycle(private val listener: Auth.AuthAdultConfirmListener?) : OnActivityLifecycle() {

    /**
     * Set only in onCreate, so onBackPressed and onDestroy throw if called before it.
     */
    lateinit var adultConfirmView: AdultConfirmView

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        adultConfirmView = AdultConfirmView(activity) { result ->
            listener?.onAuthAdultConfirm(result)
            activity.finish()
        }
        adultConfirmView.show()
    }

    override fun onBackPressed(): Boolean {
        return adultConfirmView.onBackPressed()
    }

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish) {
            adultConfirmView.dismiss()
        }
        super.onDestroy(activity)
    }
}
