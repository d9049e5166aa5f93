package com.galvivo.core

/** Hash algorithms that base.Crypto knows. */
object Crypto {
    enum class HashType(val algorithm: String) { MD5("MD5") }
}
