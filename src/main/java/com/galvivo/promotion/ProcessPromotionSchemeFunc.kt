/*
 * Wraps promotion-scheme processing in a single function-typed object that forwards to
 * PromotionImpl.
 */
package com.galvivo.promotion

import com.galvivo.core.Scheme

/**
 * Can be passed anywhere a (Scheme) -> Boolean lambda is expected.
 */
internal object ProcessPromotionSchemeFunc: (Scheme) -> Boolean {
    override fun invoke(scheme: Scheme): Boolean = PromotionImpl.processPromotionScheme(scheme)
}
