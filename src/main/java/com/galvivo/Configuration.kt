package com.galvivo

import com.galvivo.configuration.ConfigurationImpl

/** Public settings: hands on to ConfigurationImpl. */
object Configuration {
    @JvmStatic fun getAppId(): String = ConfigurationImpl.appId
}
