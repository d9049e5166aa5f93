/*
 * Handles the reply to a banner click-log request. A failed request, or a reply whose result code
 * is not 200, is only logged as a warning. Otherwise it builds the banner's destination URI and
 * copies its query parameters into a map. It packs that map with the URI's scheme, host and path
 * into a Scheme. It then posts that Scheme to PromotionImpl.processPromotionScheme on the main
 * thread.
 */
package com.galvivo.promotion

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.galvivo.core.Scheme
import com.galvivo.logger.LoggerImpl
import com.galvivo.promotion.ui.PromotionView
import com.galvivo.protocol.promotionv2.NewsLogClickBanner

internal class ClickBannerLogCallback(
    private val webViewInfo: PromotionView.WebViewInfo
) : (NewsLogClickBanner) -> Unit {

    override fun invoke(newsLogClickBanner: NewsLogClickBanner) {
        // The branches are checked in order, so a failed request is logged as a request failure
        // whatever its result code. Only a successful request with result code 200 reaches the
        // navigation branch.
        when {
            !newsLogClickBanner.response.isSuccess -> {
                LoggerImpl.wL("[Promotion::newsLogClick] request failed : ${newsLogClickBanner.response}")
            }
            newsLogClickBanner.response.resultCode != 200 -> {
                LoggerImpl.wL("[Promotion::newsLogClick] response failed : ${newsLogClickBanner.response}")
            }
            else -> {
                val uri = Uri.parse(
                    if (webViewInfo.bannerDetail?.interworkUrl.isNullOrBlank()) {
                        StringBuilder()
                            .append(webViewInfo.bannerDetail?.bannerLink)
                            .apply {
                                if (newsLogClickBanner.response.tail.isNotBlank()) {
                                    append("&cid=").append(newsLogClickBanner.response.id)
                                        .append("&tid=").append(newsLogClickBanner.response.tail)
                                }
                            }.toString()
                    } else {
                        // Reached only when interworkUrl is neither null nor blank.
                        webViewInfo.bannerDetail?.interworkUrl
                    }
                )

                val paramsMap = mutableMapOf<String, String?>()

                // getQueryParameter returns the first decoded value for a key, so a repeated key
                // keeps only its first value. The try lets the loop go on past one parameter that
                // fails.
                uri.queryParameterNames.forEach { key ->
                    try {
                        paramsMap[key] = uri.getQueryParameter(key)
                    } catch (e: Exception) {
                        e?.printStackTrace()
                    }
                }

                // The full URI string is passed alongside its parts, so the Scheme holds both the
                // parsed pieces and the original text.
                val scheme = Scheme(uri.scheme, uri.host, uri.path, paramsMap, uri.toString())

                Looper.getMainLooper().let { looper ->
                    Handler(looper).post {
                        PromotionImpl.processPromotionScheme(scheme)
                    }
                }
            }
        }
    }
}
