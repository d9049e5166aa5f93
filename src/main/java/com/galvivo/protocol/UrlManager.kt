/*
 * Each request class takes one of these prefixes and appends its own name. So the prefixes ending
 * in "/" must keep the slash, or "$base/social" + "user/me" would run together as "socialuser/me".
 */
package com.galvivo.protocol

import com.galvivo.configuration.ConfigurationImpl

/** Every URL of the SDK's servers, built at call time from ConfigurationImpl.serverUrl. */
object UrlManager {
    /**
     * Read on every access, so a changed server URL applies to the next request.
     */
    private val base get() = ConfigurationImpl.serverUrl

    object SocialApi { val api get() = "$base/social/" }
    object SocialFriendApi { val api get() = "$base/friend/" }
    object SocialOtherApi { val api get() = "$base/other/" }
    object LoginCenter { val api get() = "$base/logincenter/" }
    object AdultConfirm { val check get() = "$base/adult/check" }
    object Promotion { val api get() = "$base/promotion/" }
    object Analytics { val log get() = "$base/analytics/log" }

    /**
     * The prefix that UndefinedRequest sends to, with the caller's subPath after it.
     */
    object SocialWeb { val undefinedRequest get() = "$base/social/web/" }
    object CustomerCenter { val inquiry get() = "$base/social/web/inquiry" }
    object CommunityWeb { val view get() = "$base/social/web/community" }
    object AuthV4 {
        val viewIdp get() = "$base/social/web/idp"
        val terms get() = "$base/social/web/terms"
    }
}
