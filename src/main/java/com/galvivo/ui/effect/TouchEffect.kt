package com.galvivo.ui.effect

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/** Dims the view while it is touched, and calls onClick when it is clicked. */
@SuppressLint("ClickableViewAccessibility")
fun View.setTouchEffect(onClick: (View) -> Unit) {
    setOnTouchListener { v, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> v.alpha = 0.5f
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1f
        }
        false
    }
    setOnClickListener(onClick)
}
