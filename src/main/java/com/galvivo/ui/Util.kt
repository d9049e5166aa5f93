package com.galvivo.ui

import android.view.View

/** Full-screen helpers for the SDK's screens. */
object Util {
    @Suppress("DEPRECATION")
    private const val IMMERSIVE = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

    /** Hides the system bars again whenever they come back while view's window is full screen. */
    @Suppress("DEPRECATION")
    @JvmStatic fun setOnSystemUiVisibilityChangeListener(view: View?) {
        view?.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0) view.systemUiVisibility = IMMERSIVE
        }
    }
}
