package com.galvivo.protocol.promotionv2

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

/** A request of the promotion server; [name] is its path under UrlManager.Promotion.api. */
abstract class PromotionV2(private val name: String) : ProtocolRequest() {
    override val path get() = UrlManager.Promotion.api + name
    override val response = PromotionV2Response()

    /** The server answers result_code 200 on success. */
    open class PromotionV2Response : ProtocolResponse() {
        val resultCode get() = json.optInt("result_code", -1)
        val resultMessage: String? get() = json.optString("result_msg", null)
        @get:JvmName("getFailure")
        val isFailure get() = resultCode != 200
        fun isFailure() = isFailure
        val isSuccess get() = result.isSuccess
        val bannerList: JSONArray? get() = json.optJSONArray("banners")
        val imageList: JSONArray? get() = json.optJSONArray("image_list")
        val activateCrossPidList: JSONArray? get() = json.optJSONArray("activate_cross_pid_list")
        val id get() = json.optString("id")
        val tail get() = json.optString("tail")
    }
}

/** The banners to show ("banners"), their images and the pids whose open counts are kept. */
class Init : PromotionV2("init")
/** The banners of one type ("banners"). */
class Banner : PromotionV2("banner")
/** Logs a click on banner "pid": id and tail name the click. */
class NewsLogClickBanner : PromotionV2("news/log/click")
/** Logs that banner "pid" was shown. */
class NewsLogOpenBanner : PromotionV2("news/log/open")
