package com.galvivo.core

/** The platform name the servers know this SDK by. */
object Platform {
    const val platform = "android"
}
