/*
 * Routes social v4 requests to the provider adapter registered for each provider type, and reports
 * failures directly to the caller's listener. Community views are handled only for HIVE and photo
 * sharing only for FACEBOOK. Any other provider type returns SocialInvalidParam with code -2
 * instead of reaching an adapter.
 */
package com.galvivo.socialv4

import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.interfaces.HiveSocialV4
import com.galvivo.socialv4.provider.SocialV4ProviderAdapter

object SocialV4Impl : HiveSocialV4 {
    val TAG: String = SocialV4Impl::class.java.simpleName


    override fun showCommunity(providerType: SocialV4.ProviderType, viewType: SocialV4.ViewType, url: String?, listener: SocialV4.SocialV4ShowCommunityListener) {
        LoggerImpl.i(TAG, "Call showCommunity(providerType: ${providerType.stringValue}, viewType: ${viewType.name})")

        when (providerType) {
            SocialV4.ProviderType.HIVE -> {
                // The caller's listener is wrapped in an adapter so that the provider's callback
                // reaches it. A null instance falls through to the elvis branch.
                SocialV4ProviderAdapter.getInstance(SocialV4.ProviderType.HIVE)?.run {
                    showCommunity(viewType, url, ShowCommunityAdapter(listener))
                } 
                ?: {
                    LoggerImpl.d(SocialV4.TAG, "SocialProvider is not initialized.")
                    listener.onShowCommunity(ResultAPI(-2, ResultAPI.Code.SocialProviderNotInitialized))
                }()
            }

            else -> {
                LoggerImpl.d(TAG, "showCommunity() ProviderType($providerType) is not supported")
                listener.onShowCommunity(ResultAPI(-2, ResultAPI.Code.SocialInvalidParam))
            }
        }

    }

    fun sharePhoto(providerType: SocialV4.ProviderType, listener: SocialV4.SocialV4SharePhotoListener) {
        LoggerImpl.i(TAG, "Call sharePhoto(providerType: ${providerType.stringValue}")

        when (providerType) {
            SocialV4.ProviderType.FACEBOOK -> {
                // A missing Facebook provider is reported as CommonLibraryMissing with code -13,
                // not as an uninitialized provider.
                SocialV4ProviderAdapter.getInstance(SocialV4.ProviderType.FACEBOOK)?.sharePhoto(SharePhotoAdapter(listener)) ?: {
                    LoggerImpl.d(SocialV4.TAG, "SocialProvider is not initialized.")
                    listener.onShare(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "Facebook does not exist"))
                }()
            }
            else -> {
                LoggerImpl.d(SocialV4Impl.TAG, "sharePhoto() ProviderType($providerType) is not supported")
                listener.onShare(ResultAPI(-2, ResultAPI.Code.SocialInvalidParam))
            }
        }
    }
}
