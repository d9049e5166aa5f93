package com.galvivo.ui

import android.content.Context

/** Resource ids by name: the app's own first, then the SDK's package. */
object Resource {
    private fun getId(context: Context, name: String, type: String): Int =
        context.resources.getIdentifier(name, type, context.packageName).takeIf { it != 0 }
            ?: context.resources.getIdentifier(name, type, "com.galvivo.service")

    @JvmStatic fun getLayoutId(context: Context, name: String): Int = getId(context, name, "layout")

    @JvmStatic fun getViewId(context: Context, name: String): Int = getId(context, name, "id")
}
