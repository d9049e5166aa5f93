package com.galvivo

import com.galvivo.promotion.PromotionBannerInfoCallback
import com.galvivo.promotion.PromotionInitCallback
import com.galvivo.promotion.PromotionNetwork
import org.json.JSONObject

/** Public promotion API: its listeners and types, and the entry of each promotion job. */
object Promotion {
    const val TAG = "Promotion"

    @JvmStatic fun getTAG() = TAG

    enum class PromotionWebviewType { NOTICE, BANNER, BANNER_DETAIL }

    enum class PromotionViewResultType { OPENED, CLOSED, GOBACK, START_PLAYBACK, FINISH_PLAYBACK }

    fun interface PromotionViewListener {
        fun onPromotionView(result: ResultAPI, promotionEventType: PromotionViewResultType)
    }

    fun interface PromotionBannerInfoListener {
        fun onReceiveInfo(result: ResultAPI, bannerInfoList: ArrayList<PromotionBanner>?)
    }

    fun interface PromotionShareListener {
        fun onPromotionShare(result: ResultAPI)
    }

    class PromotionBanner(json: JSONObject) {
        val pid: String = json.optString("pid")
        val title: String = json.optString("title")
        val imageUrl: String = json.optString("image")
        val linkUrl: String = json.optString("link")
    }

    /** Asks the server for the pages of [type] and shows them in a promotion dialog. */
    @JvmStatic fun showPromotion(type: PromotionWebviewType, isForced: Boolean, listener: PromotionViewListener?) =
        PromotionNetwork.init(type.name.lowercase(), PromotionInitCallback("showPromotion", listener, isForced, type))

    /** Caches the promotion images and stores the open counts of the active cross promotions. */
    @JvmStatic fun initialize() = PromotionNetwork.init("", PromotionInitCallback)

    @JvmStatic fun getBannerInfo(listener: PromotionBannerInfoListener?) =
        PromotionNetwork.banner(PromotionBannerInfoCallback("getBannerInfo", listener))
}
