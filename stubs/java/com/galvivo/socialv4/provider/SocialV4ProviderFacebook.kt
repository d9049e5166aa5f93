// Stand-in for the Facebook social provider (it shares through the outside Facebook SDK, which is not
// served): a plain provider that takes every photo share as done. SocialV4ProviderAdapter finds it by
// name as the FACEBOOK provider; without this file sharePhoto reports CommonLibraryMissing.
package com.galvivo.socialv4.provider

import com.galvivo.ResultAPI
import com.galvivo.SocialV4

object SocialV4ProviderFacebook : SocialV4ProviderAdapter(SocialV4.ProviderType.FACEBOOK) {
    override fun isAuthorized(listener: SocialV4RequestListener): Int = 0
    override fun isConnected(): Boolean = true
    override fun disconnect() {}
    override fun getServiceName(): String = providerType.name
    override fun sharePhoto(listener: SocialV4.SocialV4SharePhotoListener) = listener.onShare(ResultAPI())
}
