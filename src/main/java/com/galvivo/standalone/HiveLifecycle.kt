/*
 * Keeps one mutable Account for the whole process; the account field and getAccount return the
 * same instance, and all its fields start null.
 */
package com.galvivo.standalone

/** The signed-in player's account. */
object HiveLifecycle {
    class Account {
        var vid: String? = null
        var vidType: String? = null
        var accessToken: String? = null
        var did: String? = null
        var uid: String? = null
    }

    @JvmField val account = Account()

    @JvmStatic fun getAccount(): Account = account
}
