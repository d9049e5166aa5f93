package com.galvivo.module

/**
 * Gives the implementation of a module by its HiveModuleName value. Implementations are found by
 * class name, so a module left out of the build gives null.
 */
object HiveModuleManager {
    private val registry = mapOf(
        HiveModuleName.Service_Google_Base to "com.galvivo.module.googlebase.HiveModuleGoogleBase",
        HiveModuleName.SocialV4 to "com.galvivo.socialv4.SocialV4Impl",
        HiveModuleName.Promotion to "com.galvivo.promotion.PromotionImpl",
    )
    private val modules = HashMap<String, Any>()

    fun getHiveModule(@HiveModuleName name: String): Any? = synchronized(modules) {
        modules[name] ?: runCatching {
            val c = Class.forName(registry.getValue(name))
            // A Kotlin object is its INSTANCE; a class is made once.
            runCatching { c.getField("INSTANCE").get(null) }.getOrNull() ?: c.getDeclaredConstructor().newInstance()
        }.getOrNull()?.also { modules[name] = it }
    }
}
