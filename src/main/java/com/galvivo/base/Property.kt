package com.galvivo.base

import android.content.Context
import com.galvivo.HiveActivity
import java.io.File
import java.util.Properties

/**
 * The SDK's persisted key/values, in a properties file in the app's private files. The file is
 * read on first use (again when the app's files directory changes); writeProperties saves it.
 */
enum class Property {
    INSTANCE;

    private val properties = Properties()
    private var file: File? = null

    private fun props(): Properties {
        val dir = context()?.filesDir
        val f = dir?.let { File(it, FILE_NAME) }
        if (f != file) {
            file = f
            properties.clear()
            if (f != null && f.exists()) f.inputStream().use { properties.load(it) }
        }
        return properties
    }

    private fun context(): Context? =
        if (HiveActivity.isActivityInitialized()) HiveActivity.getRecentActivity().applicationContext
        else runCatching {
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context?
        }.getOrNull()

    @Synchronized fun getValue(key: String): String? = props().getProperty(key)

    @Synchronized fun getValue(key: String, defaultValue: String): String = props().getProperty(key, defaultValue)

    @Synchronized fun setValue(key: String, value: String) {
        props().setProperty(key, value)
    }

    @Synchronized fun writeProperties() {
        val p = props()
        file?.let { f -> f.parentFile?.mkdirs(); f.outputStream().use { p.store(it, null) } }
    }

    companion object {
        const val FILE_NAME = "hive.properties"
    }
}
