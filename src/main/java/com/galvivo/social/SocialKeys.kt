/*
 * Names the string keys that the social module's values are stored under, all sharing the social.
 * prefix.
 */
package com.galvivo.social

/** Property keys of the social module. */
object SocialKeys {
    const val PEPPERMINT = "social.peppermint"
    const val PEPPERMINT_GUEST = "social.peppermint_guest"
    const val RETRY_PGS = "social.retry_pgs"
    const val UID = "social.uid"
    const val UID_SESSION_TOKEN = "social.uid_session_token"
}
