/*
 * Shows one banner page as an image: it fetches the image into the disk cache on a background
 * thread, then posts back to the UI thread to show it and report completion.
 */
package com.galvivo.promotion.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.ImageView
import com.galvivo.promotion.PromotionImpl
import kotlin.concurrent.thread

/** Shows a banner's image from the disk cache (fetched when missing); a touch reports the banner. */
internal class PromotionViewImageBanner(
    context: Context,
    webViewInfo: PromotionView.WebViewInfo,
    listener: PromotionViewImageBannerListener?
) : ImageView(context) {

    interface PromotionViewImageBannerListener {
        fun onTouch(webViewInfo: PromotionView.WebViewInfo)
        fun onLoadingComplete(webViewInfo: PromotionView.WebViewInfo)
    }

    init {
        scaleType = ScaleType.FIT_CENTER
        setOnClickListener { listener?.onTouch(webViewInfo) }
        thread {
            // A page without bannerDetail asks for an empty url.
            val file = PromotionImpl.cacheImage(webViewInfo.bannerDetail?.imageUrl ?: "")
            post {
                // decodeFile gives null for a missing or unreadable file, which leaves the view
                // empty; onLoadingComplete is called either way.
                setImageBitmap(BitmapFactory.decodeFile(file.path))
                listener?.onLoadingComplete(webViewInfo)
            }
        }
    }
}
