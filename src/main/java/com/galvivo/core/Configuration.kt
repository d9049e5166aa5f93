package com.galvivo.core

import com.galvivo.configuration.ConfigurationImpl
import org.json.JSONObject

/** The core modules' settings: hand on to ConfigurationImpl. */
object Configuration {
    @JvmStatic fun getMetaData(): JSONObject? = ConfigurationImpl.metaData
    @JvmStatic fun getHiveCommunityUrl(): String = ConfigurationImpl.hiveCommunityUrl
}
