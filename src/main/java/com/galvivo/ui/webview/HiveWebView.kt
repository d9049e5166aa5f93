package com.galvivo.ui.webview

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.webkit.WebView
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.putCI
import org.json.JSONObject

/** The SDK's web view: posts to the SDK's servers with the common info. */
class HiveWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    class RequestOptions {
        /** Whether the page is asked to draw itself in the SDK's theme. */
        internal var hiveTheme = true

        fun setSupportHiveTheme(support: Boolean) { hiveTheme = support }
    }

    val requestOptions = RequestOptions()

    /**
     * Posts the JSON in postData to url, with the common info added (the caller's own fields win)
     * and the theme option; a body that is not JSON is posted as it is.
     */
    fun postUrlCI(url: String, postData: ByteArray) {
        val body = runCatching {
            val given = JSONObject(String(postData))
            val json = JSONObject().putCI().put(KEY_HIVE_THEME, requestOptions.hiveTheme)
            given.keys().forEach { json.put(it, given.get(it)) }
            json.toString().toByteArray()
        }.getOrDefault(postData)
        postUrl(url, body)
    }

    companion object {
        const val KEY_HIVE_THEME = "hive_theme"

        /** True for the host of the SDK's server address and its subdomains. */
        @JvmStatic fun isWhitelistDomain(url: String?): Boolean {
            val host = Uri.parse(url ?: return false).host?.lowercase() ?: return false
            val server = Uri.parse(ConfigurationImpl.serverUrl).host?.lowercase() ?: return false
            return host == server || host.endsWith(".$server")
        }
    }
}
