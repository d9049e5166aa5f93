package com.galvivo.auth

/** Property keys of the auth module. */
object AuthKeys {
    const val DID = "auth.did"
}
