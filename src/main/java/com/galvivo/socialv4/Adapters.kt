package com.galvivo.socialv4

import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.logger.LoggerImpl
import com.galvivo.socialv4.provider.SocialV4ProviderAdapter

/** Hands a provider's showCommunity result to the public listener, logged. */
class ShowCommunityAdapter(private val listener: SocialV4.SocialV4ShowCommunityListener) : SocialV4ProviderAdapter.ShowCommunityListener {
    override fun onShowCommunity(result: ResultAPI) {
        LoggerImpl.d(SocialV4.TAG, "onShowCommunity: $result")
        listener.onShowCommunity(result)
    }
}

/** Hands a provider's sharePhoto result to the public listener, logged. */
class SharePhotoAdapter(private val listener: SocialV4.SocialV4SharePhotoListener) : SocialV4.SocialV4SharePhotoListener {
    override fun onShare(result: ResultAPI) {
        LoggerImpl.d(SocialV4.TAG, "onShare: $result")
        listener.onShare(result)
    }
}
