package com.galvivo.promotion

import com.galvivo.core.Scheme

/**
 * Passes each dialog scheme event to PromotionImpl.processPromotionScheme and returns its result.
 */
internal object SchemeProcessingCallback : (Scheme) -> Boolean {

    override fun invoke(scheme: Scheme): Boolean {
        return PromotionImpl.processPromotionScheme(scheme)
    }
}
