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

    override fun invoke(it: NewsLogClickBanner) {
        when {
            // A failed request or a result code other than 200 only logs, and the banner link is
            // then not opened.
            !it.response.isSuccess -> {
                LoggerImpl.wL("[Promotion::newsLogClick] request failed : ${it.response}")
            }
            it.response.resultCode != 200 -> {
                LoggerImpl.wL("[Promotion::newsLogClick] response failed : ${it.response}")
            }
            else -> {
                val uri = Uri.parse(
                    if (webViewInfo.bannerDetail?.interworkUrl.isNullOrBlank()) {
                        StringBuilder()
                            .append(webViewInfo.bannerDetail?.bannerLink)
                            .apply {
                                if (it.response.tail.isNotBlank()) {
                                    append("&cid=").append(it.response.id)
                                        .append("&tid=").append(it.response.tail)
                                }
                            }.toString()
                    } else {
                        webViewInfo.bannerDetail?.interworkUrl
                    }
                )

                val paramsMap = mutableMapOf<String, String?>()

                // Each query value is copied into the Scheme's map. A key whose lookup throws is
                // left out.
                uri.queryParameterNames.forEach { key ->
                    try {
                        paramsMap[key] = uri.getQueryParameter(key)
                    } catch (e: Exception) {
                        e?.printStackTrace()
                    }
                }

                val scheme = Scheme(uri.scheme, uri.host, uri.path, paramsMap, uri.toString())

                // processPromotionScheme always runs on the main thread.
                Looper.getMainLooper().let { looper ->
                    Handler(looper).post {
                        PromotionImpl.processPromotionScheme(scheme)
                    }
                }
            }
        }
    }
}
