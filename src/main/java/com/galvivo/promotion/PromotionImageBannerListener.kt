/*
 * Sends image-banner touches to the click-log endpoint and load completions to the open-log
 * endpoint; after a click, the log reply leads to navigation to the banner target.
 */
package com.galvivo.promotion

import com.galvivo.promotion.ui.PromotionView
import com.galvivo.promotion.ui.PromotionViewImageBanner
import org.json.JSONObject

internal class PromotionImageBannerListener() : PromotionViewImageBanner.PromotionViewImageBannerListener {

    override fun onTouch(webViewInfo: PromotionView.WebViewInfo) {
        // The view's WebViewInfo is turned into the network form by parsing its toString output as
        // a JSON object, so that output must be valid JSON.
        PromotionNetwork.newsLogClickAPI(PromotionNetwork.WebViewInfo(JSONObject(webViewInfo.toString())), ClickBannerLogCallback(webViewInfo))
    }

    override fun onLoadingComplete(webViewInfo: PromotionView.WebViewInfo) {
        PromotionNetwork.newsLogOpenAPI(PromotionNetwork.WebViewInfo(JSONObject(webViewInfo.toString())), OpenBannerLogCallback)
    }
}
