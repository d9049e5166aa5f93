/*
 * Builds the frame in code. The outer FrameLayout paints the background colour and pads by one
 * twentieth of the screen width. A vertical LinearLayout inside paints the theme colour behind a
 * thin border, holds the close button at the top end and gives the content the rest.
 */
package com.galvivo.ui.common.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout

/**
 * A frame around content: the backgroundColor around it, a border and top bar in themeColor, and a
 * close button in buttonColor that calls onClose.
 */
class HiveCustomViewBanner(context: Context, appearance: ViewAppearance, content: View, onClose: () -> Unit) : FrameLayout(context) {

    class ViewAppearance(val themeColor: String, val backgroundColor: String, val buttonColor: String)

    val closeButton = Button(context).apply {
        text = "X"
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.parseColor(appearance.buttonColor))
        setOnClickListener { onClose() }
    }

    init {
        setBackgroundColor(Color.parseColor(appearance.backgroundColor))
        // On a screen 1080 pixels wide this is 54 pixels on each side.
        val margin = resources.displayMetrics.widthPixels / 20
        setPadding(margin, margin, margin, margin)
        // Four density-independent pixels, which is 8 pixels at density 2.0.
        val border = (4 * resources.displayMetrics.density).toInt()
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.parseColor(appearance.themeColor))
            setPadding(border, border, border, border)
            addView(closeButton, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.END })
            // A height of 0 with weight 1 gives the content all the height the button leaves.
            addView(content, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
