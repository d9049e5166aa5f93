package com.galvivo.configuration

import java.util.Locale
import org.json.JSONObject

/** The one store of the SDK's settings; Configuration and core.Configuration read from here. */
object ConfigurationImpl {
    /** Base address of the SDK's servers; every URL is built from it at call time. */
    @JvmStatic var serverUrl: String = System.getProperty("galvivo.serverUrl") ?: "http://127.0.0.1:8710"
    @JvmStatic var appId: String = ""
    @JvmStatic var serverId: String = ""
    @JvmStatic var hiveCountry: String = ""
    @JvmStatic var peppermintInitAppId: String? = null
    @JvmStatic var peppermintNativeVersion: String = ""
    @JvmStatic var hiveCommunityUrl: String = ""
    @JvmStatic var metaData: JSONObject? = null
    /** The game's language; the device's when the game set none. */
    @JvmStatic var language: String? = null

    @JvmStatic fun getHiveLanguage(): String = language ?: Locale.getDefault().language
}
