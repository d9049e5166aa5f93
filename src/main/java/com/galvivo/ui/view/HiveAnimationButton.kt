package com.galvivo.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

/** A button that shrinks a little while pressed and reports clicks to an OnClickedListener. */
class HiveAnimationButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Button(context, attrs) {

    fun interface OnClickedListener {
        fun onClick()
    }

    fun setOnClickedListener(listener: OnClickedListener?) {
        setOnClickListener(listener?.let { l -> OnClickListener { l.onClick() } })
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        val scale = if (pressed) 0.9f else 1f
        animate().scaleX(scale).scaleY(scale).setDuration(100).start()
    }
}
