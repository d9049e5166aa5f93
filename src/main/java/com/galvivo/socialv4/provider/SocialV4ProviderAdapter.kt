/*
 * Gives each social provider a type and a service name, and gives showCommunity and sharePhoto
 * defaults that report SocialInvalidParam unless a subclass overrides them. Providers are found by
 * reflection, so only those present at runtime are returned.
 */
package com.galvivo.socialv4.provider

import com.galvivo.ResultAPI
import com.galvivo.SocialV4

/** A social provider. getInstance gives the provider of a type, or null where it is not in the build. */
abstract class SocialV4ProviderAdapter(val providerType: SocialV4.ProviderType) {

    interface ShowCommunityListener { fun onShowCommunity(result: ResultAPI) }

    interface SocialV4RequestListener

    abstract fun isAuthorized(listener: SocialV4RequestListener): Int
    abstract fun isConnected(): Boolean
    abstract fun disconnect()
    abstract fun getServiceName(): String

    /**
     * Providers without a community view call the listener straight away, on the caller's thread.
     */
    open fun showCommunity(viewType: SocialV4.ViewType, url: String?, listener: ShowCommunityListener) =
        listener.onShowCommunity(ResultAPI(-2, ResultAPI.Code.SocialInvalidParam))

    open fun sharePhoto(listener: SocialV4.SocialV4SharePhotoListener) =
        listener.onShare(ResultAPI(-2, ResultAPI.Code.SocialInvalidParam))

    companion object {
        private val registry = mapOf(
            SocialV4.ProviderType.HIVE to "com.galvivo.socialv4.provider.SocialV4ProviderHive",
            SocialV4.ProviderType.FACEBOOK to "com.galvivo.socialv4.provider.SocialV4ProviderFacebook",
        )

        // Reads the static INSTANCE field that a Kotlin object declares. A type missing from
        // registry (getValue throws), a class that cannot be loaded, or an INSTANCE of another
        // type all end as null through runCatching.
        fun getInstance(type: SocialV4.ProviderType): SocialV4ProviderAdapter? = runCatching {
            Class.forName(registry.getValue(type)).getField("INSTANCE").get(null) as SocialV4ProviderAdapter
        }.getOrNull()
    }
}
