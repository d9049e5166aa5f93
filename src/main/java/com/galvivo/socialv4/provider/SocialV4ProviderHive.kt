/*
 * Provides the HIVE social provider, which opens a community web page in a full-screen or framed
 * view. showCommunity first requires a signed-in v4 player. It then takes the URL from the
 * argument or from app metadata and, for whitelisted domains, builds a JSON POST body of app,
 * device and player fields. The page runs with a web client that turns a hivesocial sharesns link
 * into a promotion share, and a chrome client that sends file inputs to the picture chooser. Each
 * failure is reported to the listener as a ResultAPI and stops the flow.
 */
package com.galvivo.socialv4.provider

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.base.Android
import com.galvivo.base.HivePicture
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.BuildConfig
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Platform
import com.galvivo.core.Scheme
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HivePromotion
import com.galvivo.protocol.UrlManager
import com.galvivo.socialv4.SocialV4Impl
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.common.HiveUi
import com.galvivo.ui.common.model.HiveCustomViewBannerData
import com.galvivo.ui.common.model.HiveFullscreenViewData
import com.galvivo.ui.common.view.HiveCustomViewBanner
import com.galvivo.ui.webview.HiveWebView
import com.galvivo.ui.webview.HiveWebViewClient

import java.net.URLDecoder

import kotlin.text.Charsets

import org.json.JSONException
import org.json.JSONObject

object SocialV4ProviderHive : SocialV4ProviderAdapter(SocialV4.ProviderType.HIVE) {

    /**
     * Returns 0 without ever calling the listener, while isConnected is always true and disconnect
     * does nothing.
     */
    override fun isAuthorized(listener: SocialV4RequestListener) : Int{
        return 0
    }

    override fun isConnected(): Boolean = true

    override fun disconnect() {}

    override fun getServiceName(): String {
        // Gives the enum constant name of the provider type passed to the base constructor, for
        // example HIVE.
        return providerType.name
    }

    override fun showCommunity(viewType: SocialV4.ViewType, url: String?, listener: ShowCommunityListener) {

        val serviceAccount = HiveLifecycle.getAccount()
        // A missing vid or a non-"v4" vid type returns code -6 SocialNeedSignIn before any URL or
        // view is built.
        if (serviceAccount.vid == null || serviceAccount.vidType != "v4") {
            LoggerImpl.d("[SocialV4ProviderHive] PlayerInfo is null. Need signIn")
            listener.onShowCommunity(ResultAPI(-6, ResultAPI.Code.SocialNeedSignIn))
            return
        }

        val activity = HiveActivity.getRecentActivity()

        // A null or empty argument falls back to the metadata URL, which can itself be null, so
        // the result is checked again.
        var openUrl = if (url.isNullOrEmpty()) getCommunityUrl() else url
        if (openUrl.isNullOrEmpty()) {
            LoggerImpl.d(SocialV4Impl.TAG, "showCommunity() Invalid Url.")
            listener.onShowCommunity(ResultAPI(-1, ResultAPI.Code.SocialInvalidParam))
            return
        }

        var postData = ""
        // Device and player fields, including the access token, are posted only to whitelisted
        // domains. Other URLs load with an empty body.
        if (HiveWebView.isWhitelistDomain(openUrl)) {
            val json = JSONObject().putCI()
            val did = Property.INSTANCE.getValue("authv4.did")
            try {
                json.put(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                json.put(HiveKeys.KEY_did, did)
                json.put(HiveKeys.KEY_sdk_version, BuildConfig.SDK_VERSION_NAME)
                json.put(HiveKeys.KEY_os_version, Android.OSVersion)
                json.put(HiveKeys.KEY_os_api_level, Android.OSVersionCode.toString())
                json.put(HiveKeys.KEY_os, Platform.platform)
                json.put(HiveKeys.KEY_device_model, Android.getDeviceModel())
                json.put(HiveKeys.KEY_country, Android.country)
                json.put(HiveKeys.KEY_game_language, ConfigurationImpl.getHiveLanguage())
                json.put(HiveKeys.KEY_player_id, serviceAccount.vid)
                json.put(HiveKeys.KEY_player_token, serviceAccount.accessToken)
            } catch (e: Exception) {
                // If any put fails, the flow stops with code -1 rather than opening the page with
                // partial data.
                LoggerImpl.d(SocialV4Impl.TAG, "showCommunity() Invalid post data. ${e.message}")
                listener.onShowCommunity(ResultAPI(-1, ResultAPI.Code.SocialInvalidParam))
                return
            }
            postData = json.toString()
        }


        // New clients are created on each call, and the closed listener wraps the caller's
        // listener for the UI's close event.
        val webViewClient = SocialV4WebViewClient()
        val chromeClient: SocialV4ChromeClient = SocialV4ChromeClient()
        val onClosedListener = CommunityClosedListener(listener)
        when(viewType) {
            SocialV4.ViewType.FullScreen -> {
                val fullscreenViewData = HiveFullscreenViewData(openUrl, postData, webViewClient, chromeClient)
                HiveUi(activity, fullscreenViewData).addOnClosedListener(onClosedListener).show()
            }
            SocialV4.ViewType.Frame -> {
                // Hex colour strings for the framed banner's appearance.
                val customViewOption = HiveCustomViewBanner.ViewAppearance("#2A84D8", "#000000", "#61676d")
                val customViewData = HiveCustomViewBannerData(customViewOption, openUrl, postData, webViewClient, chromeClient)
                HiveUi(activity, customViewData).addOnClosedListener(onClosedListener).show()
            }
            else -> {}
        }
    }

    /**
     * Resolution order is as follows. community_url is used when the community flag is "1", "true"
     * or "TRUE". Otherwise custom_community_url is used when its own flag passes the same test.
     * Otherwise the configured community URL is used if it is not blank, and failing that the
     * default community view URL. For example, community "false" with custom_community "1" yields
     * custom_community_url.
     */
    private fun getCommunityUrl(): String? {
        var url: String? = null
        val metaData = Configuration.getMetaData()
        try {
            if (metaData != null) {
                // opt with a safe cast gives null for a missing or non-string flag, such as a JSON
                // boolean, so that flag counts as off.
                val communityFlag = metaData.opt("community") as? String
                val customCommunityFlag = metaData.opt("custom_community") as? String

                LoggerImpl.d("[SocialV4ProviderHive] Community communityFlag {$communityFlag}, customCommunityFlag {$customCommunityFlag}")

                url = when (communityFlag) {
                    "1", "true", "TRUE" -> {
                        metaData.getString("community_url")

                    }
                    else -> {
                        when (customCommunityFlag) {
                            "1", "true", "TRUE" -> {
                                metaData.getString("custom_community_url")
                            }
                            else -> {
                                Configuration.getHiveCommunityUrl().takeIf { it.isNotBlank() }
                                        ?: UrlManager.CommunityWeb.view
                            }
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            // Reached when a flagged URL key is absent. url stays null, and showCommunity then
            // reports an invalid URL with code -1.
            LoggerImpl.d("[SocialV4ProviderHive] getCommunityUrl exception ${e.message}")
        }

        return url
    }

    internal class SocialV4WebViewClient : HiveWebViewClient() {

        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            LoggerImpl.d("[SocialV4WebViewClient] schemeEvent: $scheme")
            // Only this scheme and host pair is handled here, and returning true consumes the
            // link. Every other scheme goes to the base client.
            if (scheme.getScheme() == "hivesocial" && scheme.getHost() == "sharesns") {
                LoggerImpl.d("[SocialV4WebViewClient] schemeEvent handle \"sharesns\"")
                val title = scheme.getParameter()["title"] ?: ""
                val encodeValue = scheme.getParameter()["url"]
                val value = if (encodeValue != null) {
                    try {
                        URLDecoder.decode(encodeValue, Charsets.UTF_8.name())
                    } catch (e: Exception) {
                        LoggerImpl.d("[SocialV4WebViewClient] schemeEvent handle \"sharesns\"\n exception: ${e.message}")
                        ""
                    }
                } else {
                    LoggerImpl.d("[SocialV4WebViewClient] schemeEvent handle url is null")
                    ""
                }
                (HiveModuleManager.getHiveModule(HivePromotion::class.java.getName()) as? HivePromotion)?.showUAShare(title, value, false, object : Promotion.PromotionShareListener {
                    override fun onPromotionShare(result: ResultAPI) {
                        LoggerImpl.d("[SocialV4WebViewClient] schemeEvent showUAShare(result: $result)")
                    }
                })
                return true
            }
            return super.schemeEvent(view, scheme)
        }

    }

    internal class SocialV4ChromeClient : WebChromeClient() {
        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri?>?>, fileChooserParams: FileChooserParams): Boolean {
            LoggerImpl.i("[SocialV4ChromeClient] Call SocialV4ChromeClient.onShowFileChooser()")

            // Hands the selection to the picture chooser through a listener that wraps
            // filePathCallback.
            HivePicture.getPictureFromChooser(SocialV4ChooserResultListener(filePathCallback))

            // Returning true tells WebView the chooser is handled here, so filePathCallback must
            // later be invoked by the wrapping listener, or file inputs stay blocked.
            return true
        }
    }

}
