package com.galvivo.authv4

/** Property keys of the authv4 module. */
object AuthV4Keys {
    const val DID = "authv4.did"
}
