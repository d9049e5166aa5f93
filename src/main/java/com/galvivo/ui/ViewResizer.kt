package com.galvivo.ui

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Keeps the activity's content as tall as the part of the window left visible (so a soft keyboard
 * does not cover a web view's input fields) between start() and stop().
 */
class ViewResizer(activity: Activity) {
    private val content: View? = activity.findViewById<android.view.ViewGroup>(android.R.id.content)?.getChildAt(0)
    private var lastHeight = 0

    private val listener = ViewTreeObserver.OnGlobalLayoutListener {
        val view = content ?: return@OnGlobalLayoutListener
        val visible = Rect().also { view.getWindowVisibleDisplayFrame(it) }.height()
        if (visible > 0 && visible != lastHeight) {
            lastHeight = visible
            view.layoutParams = view.layoutParams?.apply { height = visible }
        }
    }

    fun start() { content?.viewTreeObserver?.addOnGlobalLayoutListener(listener) }

    fun stop() { content?.viewTreeObserver?.removeOnGlobalLayoutListener(listener) }
}
