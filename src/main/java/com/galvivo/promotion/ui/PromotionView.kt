package com.galvivo.promotion.ui

import com.galvivo.promotion.PromotionNetwork
import org.json.JSONObject

internal object PromotionView {

    /** A page of the promotion dialog: an image banner (it has an "image") or a web page ("url"). */
    class WebViewInfo(json: JSONObject) : PromotionNetwork.WebViewInfo(json) {
        val bannerDetail = if (json.has("image")) BannerDetail(json) else null
    }

    class BannerDetail(json: JSONObject) {
        val imageUrl: String = json.optString("image")
        val bannerLink: String = json.optString("link")
        val interworkUrl: String = json.optString("interwork_url")
    }
}
