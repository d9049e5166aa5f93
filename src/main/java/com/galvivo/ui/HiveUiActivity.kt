/*
 * Runs SDK screens by passing this activity's events to OnActivityLifecycle objects. launch stores
 * the lifecycle in a static map under a new id and puts that id in the intent. onCreate looks the
 * id up again, and onDestroy removes the entry only when the activity is finishing, so an activity
 * that is recreated finds the same lifecycle. An intent without a known id closes the activity at
 * once.
 */
package com.galvivo.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

/**
 * The activity the SDK's screens run in: each of its events goes to the OnActivityLifecycle it
 * was launched with.
 */
class HiveUiActivity : Activity() {
    private var lifecycle: OnActivityLifecycle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle = lifecycles[intent.getIntExtra(EXTRA_ID, -1)]
        // With no lifecycle, super.finish() is called instead of the overridden finish(), because
        // there is no lifecycle to mark.
        lifecycle?.onCreate(this, savedInstanceState) ?: super.finish()
    }

    override fun onResume() {
        super.onResume()
        lifecycle?.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        lifecycle?.onPause(this)
    }

    override fun onDestroy() {
        lifecycle?.onDestroy(this)
        // Removing the entry only when finishing keeps it for a destroy-and-recreate. The id
        // defaults to -1 when the extra is absent; launch never gives out -1, because ids start at
        // 1.
        if (isFinishing) lifecycles.remove(intent.getIntExtra(EXTRA_ID, -1))
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // A null lifecycle, or one that returns false, finishes the activity.
        if (lifecycle?.onBackPressed() != true) finish()
    }

    /** Marks the lifecycle, so its onDestroy knows the screen ended by finish(). */
    override fun finish() {
        lifecycle?.isCalledFinish = true
        super.finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        lifecycle?.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        lifecycle?.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        lifecycle?.onConfigurationChanged(this, newConfig)
    }

    companion object {
        private const val EXTRA_ID = "hive_ui_activity_lifecycle_id"
        private val lifecycles = java.util.concurrent.ConcurrentHashMap<Int, OnActivityLifecycle>()
        private val nextId = java.util.concurrent.atomic.AtomicInteger()

        /** Starts a HiveUiActivity from activity with intent's extras; lifecycle gets its events. */
        @JvmStatic fun launch(activity: Activity, intent: Intent, lifecycle: OnActivityLifecycle) {
            // incrementAndGet gives 1, 2, 3 and so on, so launches from different threads get
            // distinct ids.
            val id = nextId.incrementAndGet()
            lifecycles[id] = lifecycle
            activity.startActivity(intent.setClass(activity, HiveUiActivity::class.java).putExtra(EXTRA_ID, id))
        }
    }
}
