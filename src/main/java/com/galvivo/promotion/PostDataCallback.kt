/*
 * Passes PromotionImpl.generatePromotionViewPostData to the dialog builder as its post-data
 * function.
 */
package com.galvivo.promotion

import com.galvivo.promotion.ui.PromotionView

internal object PostDataCallback : (PromotionView.WebViewInfo, String) -> String? {

    override fun invoke(webViewInfo: PromotionView.WebViewInfo, url: String): String? {
        return PromotionImpl.generatePromotionViewPostData(webViewInfo, url)
    }
}
