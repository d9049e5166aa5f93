package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.NewsLogOpenBanner

/**
 * A single shared instance is enough because it holds no state.
 */
internal object OpenBannerLogCallback : (NewsLogOpenBanner) -> Unit {

    override fun invoke(newsLogOpenBanner: NewsLogOpenBanner) {
        // The open-log response needs no handling.
    }
}
