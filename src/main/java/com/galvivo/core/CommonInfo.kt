package com.galvivo.core

import com.galvivo.authv4.AuthV4Keys
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import org.json.JSONObject

/** Puts value under key unless it is null; gives json back. */
fun put(json: JSONObject, key: String, value: Any?): JSONObject = if (value == null) json else json.put(key, value)

/** Adds the common device and app info that the servers' pages expect with every post. */
fun JSONObject.putCI(): JSONObject = apply {
    put(this, HiveKeys.KEY_appid, ConfigurationImpl.appId)
    put(this, HiveKeys.KEY_did, Property.INSTANCE.getValue(AuthV4Keys.DID))
    put(this, HiveKeys.KEY_os, Platform.platform)
    put(this, HiveKeys.KEY_os_version, Android.OSVersion)
    put(this, HiveKeys.KEY_device_model, Android.deviceModel)
    put(this, HiveKeys.KEY_sdk_version, BuildConfig.SDK_VERSION_NAME)
    put(this, HiveKeys.KEY_game_language, ConfigurationImpl.getHiveLanguage())
    put(this, HiveKeys.KEY_country, Android.country)
}

@JvmName("putCIInto")
fun putCI(json: JSONObject): JSONObject = json.putCI()
