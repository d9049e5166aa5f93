package com.galvivo

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.galvivo.ui.HiveUiActivity

/**
 * The game's current activity. The game hands in its activity; from then on the Application's
 * activity callbacks keep it up to date as the game's activities resume (the SDK's own
 * HiveUiActivity is not the game's and is left out).
 */
object HiveActivity {
    private var recent: Activity? = null
    private var tracked: Application? = null

    @JvmStatic fun getRecentActivity(): Activity = recent ?: throw IllegalStateException("HiveActivity is not set")

    @JvmStatic fun setRecentActivity(activity: Activity) {
        recent = activity
        val app = activity.application ?: return
        if (tracked === app) return
        tracked = app
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                if (activity !is HiveUiActivity) recent = activity
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    @JvmStatic fun isActivityInitialized(): Boolean = recent != null
}
