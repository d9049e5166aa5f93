package com.galvivo.logger

import android.util.Log

/**
 * The SDK's log: every line goes to android.util.Log under the given tag (or "Hive").
 * The L variants may hold private data (ids, URLs): they are written only where the device lets
 * that tag log at that level (`setprop log.tag.<tag> DEBUG`). dR lines are safe in any build.
 */
object LoggerImpl {
    private const val TAG = "Hive"

    @JvmStatic fun d(msg: String?) = d(TAG, msg)
    @JvmStatic fun d(tag: String?, msg: String?) { Log.d(tag ?: TAG, msg.toString()) }
    @JvmStatic fun i(msg: String?) = i(TAG, msg)
    @JvmStatic fun i(tag: String?, msg: String?) { Log.i(tag ?: TAG, msg.toString()) }
    @JvmStatic fun w(msg: String?) = w(TAG, msg)
    @JvmStatic fun w(tag: String?, msg: String?) { Log.w(tag ?: TAG, msg.toString()) }
    @JvmStatic fun e(tag: String?, msg: String?) { Log.e(tag ?: TAG, msg.toString()) }

    @JvmStatic fun dL(msg: String?) = dL(TAG, msg)
    @JvmStatic fun dL(tag: String?, msg: String?) { if (Log.isLoggable(tag ?: TAG, Log.DEBUG)) d(tag, msg) }
    @JvmStatic fun wL(msg: String?) { if (Log.isLoggable(TAG, Log.DEBUG)) w(msg) }
    @JvmStatic fun dR(msg: String?) = d(TAG, msg)
    @JvmStatic fun dR(tag: String?, msg: String?) = d(tag, msg)

    /** The result an API hands back to the game's callback. */
    @JvmStatic fun apiCallbackLog(tag: String?, apiName: String?, result: String?) =
        i(tag, "[$apiName] callback: $result")
}
