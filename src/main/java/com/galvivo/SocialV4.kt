package com.galvivo

import com.galvivo.socialv4.SocialV4Impl

/** Public API of the v4 social features: the community page and photo sharing. */
object SocialV4 {
    const val TAG = "SocialV4"

    enum class ProviderType(val stringValue: String) { HIVE("HIVE"), FACEBOOK("FACEBOOK") }

    enum class ViewType { FullScreen, Frame }

    fun interface SocialV4ShowCommunityListener { fun onShowCommunity(result: ResultAPI) }

    fun interface SocialV4SharePhotoListener { fun onShare(result: ResultAPI) }

    /** Opens the provider's community page: url, or the configured community URL where it is null. */
    @JvmStatic
    fun showCommunity(providerType: ProviderType, viewType: ViewType, url: String?, listener: SocialV4ShowCommunityListener) =
        SocialV4Impl.showCommunity(providerType, viewType, url, listener)

    @JvmStatic
    fun sharePhoto(providerType: ProviderType, listener: SocialV4SharePhotoListener) = SocialV4Impl.sharePhoto(providerType, listener)
}
