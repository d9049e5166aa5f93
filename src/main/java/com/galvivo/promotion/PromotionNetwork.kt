/*
 * Builds and sends the promotion server's requests. Each public function wraps a PromotionV2
 * request in a Protocol, stamps it through withParams and starts the asynchronous request. The
 * response's "banners" array is turned into a list by toList, which gives an empty list when the
 * array is missing, for example after a failed request whose json is left empty. Init and banner
 * convert banners into page or banner objects; the two log calls send only the page's pid.
 */
package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveKeys
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.promotionv2.Banner
import com.galvivo.protocol.promotionv2.Init
import com.galvivo.protocol.promotionv2.NewsLogClickBanner
import com.galvivo.protocol.promotionv2.NewsLogOpenBanner
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONArray
import org.json.JSONObject

/** The promotion requests; each callback runs on the request's worker thread. */
internal object PromotionNetwork {

    /** One promotion page as the server sends it; toString gives its JSON. */
    open class WebViewInfo(val json: JSONObject) {
        /**
         * optString gives "" when the key is missing, so a page without a pid or url still builds.
         */
        val pid: String = json.optString("pid")
        val url: String = json.optString("url")

        override fun toString() = json.toString()
    }

    /**
     * The shared keys are put first and the extras after, so an extra with the same key replaces
     * them; org.json's put with a null value removes the key, so a null vid is left out rather
     * than sent as null.
     */
    private fun <P : Protocol<*>> P.withParams(vararg params: Pair<String, Any?>): P = apply {
        setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        setParam(HiveKeys.KEY_did, HiveLifecycle.account.did)
        setParam(HiveKeys.KEY_vid, HiveLifecycle.account.vid)
        params.forEach { setParam(it.first, it.second) }
    }

    /**
     * A null array counts as length 0, so the loop never runs and the !! is never reached; an
     * element that is not an object makes getJSONObject throw.
     */
    private fun <T> JSONArray?.toList(make: (JSONObject) -> T) =
        ArrayList<T>().also { list -> for (i in 0 until (this?.length() ?: 0)) list.add(make(this!!.getJSONObject(i))) }

    /** The pages of [type] (all of them for ""), handed on with their count. */
    fun init(type: String, callback: (Init, Int, ArrayList<WebViewInfo>) -> Unit) =
        Protocol { Init() }.withParams("type" to type).request { init ->
            val list = init.response.bannerList.toList { WebViewInfo(it) }
            // The count is just the list's size, so a failed request hands on 0 and an empty list.
            callback(init, list.size, list)
        }

    /**
     * Sends only the shared appid, did and vid, with no type.
     */
    fun banner(callback: (Banner, ArrayList<Promotion.PromotionBanner>) -> Unit) =
        Protocol { Banner() }.withParams().request { banner ->
            callback(banner, banner.response.bannerList.toList { Promotion.PromotionBanner(it) })
        }

    /**
     * The pid comes from the page's JSON; it is "" when the page had none.
     */
    fun newsLogClickAPI(info: WebViewInfo, callback: (NewsLogClickBanner) -> Unit) =
        Protocol { NewsLogClickBanner() }.withParams("pid" to info.pid).request(callback)

    fun newsLogOpenAPI(info: WebViewInfo, callback: (NewsLogOpenBanner) -> Unit) =
        Protocol { NewsLogOpenBanner() }.withParams("pid" to info.pid).request(callback)
}
