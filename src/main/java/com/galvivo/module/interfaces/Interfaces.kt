/*
 * Contracts the modules implement. Callers get an implementation as Any from HiveModuleManager and
 * cast it with as?, so an absent module comes out as null.
 */
package com.galvivo.module.interfaces

import android.content.Context
import com.galvivo.Promotion
import org.json.JSONObject

/** The module interfaces HiveModuleName names; HiveModuleManager gives their implementations. */
interface GoogleBase {
    fun installProvider(context: Context)
    /**
     * The id and the limit-ad-tracking flag arrive through the callback, not as a return value;
     * Android.advertisingId keeps the id when it comes.
     */
    fun getAdvertisingClientInfo(context: Context, callback: (id: String, isLAT: Boolean) -> Unit)
    fun isGooglePlayServicesAvailable(context: Context, show: Boolean, minApkVersion: Int): Boolean
    fun getVersionInfo(): Map<String, String>
}

interface HiveSocialV4 {
    fun showCommunity(providerType: com.galvivo.SocialV4.ProviderType, viewType: com.galvivo.SocialV4.ViewType, url: String?, listener: com.galvivo.SocialV4.SocialV4ShowCommunityListener)
}

interface HivePromotion {
    fun showUAShare(title: String, url: String, isPromotionView: Boolean, listener: Promotion.PromotionShareListener?)
}

interface HiveUserEngagement {
    fun appendEventQueryParameters(params: JSONObject)
}

interface HiveAnalytics
interface HiveAuth
interface HiveAuthV4
interface HiveDataStore
interface HiveHercules
interface HiveIapV4
interface HiveSocial
