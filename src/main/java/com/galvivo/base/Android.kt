package com.galvivo.base

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.galvivo.HiveActivity
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.HiveModuleName
import com.galvivo.module.interfaces.GoogleBase
import java.util.Locale

/** Facts about the device and the app, read from android.os.Build and the game's activity. */
object Android {
    private val context: Context get() = HiveActivity.getRecentActivity()

    @JvmField val deviceModel: String = Build.MODEL
    @JvmField val OSVersion: String = Build.VERSION.RELEASE
    @JvmField val OSVersionCode: Int = Build.VERSION.SDK_INT

    @JvmStatic fun getDeviceModel(): String = deviceModel

    @JvmStatic val country: String get() = Locale.getDefault().country

    @JvmStatic val appVersion: String? get() =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull()

    @JvmStatic val androidId: String? get() =
        runCatching { Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) }.getOrNull()

    /**
     * The advertising id, asked of the GoogleBase module on first read; its answer comes on a
     * worker thread, so reads before then give null.
     */
    @JvmStatic @Volatile var advertisingId: String? = null
        get() {
            if (field == null && !askedAdvertisingId && HiveActivity.isActivityInitialized()) {
                askedAdvertisingId = true
                (HiveModuleManager.getHiveModule(HiveModuleName.Service_Google_Base) as? GoogleBase)
                    ?.getAdvertisingClientInfo(context) { id, _ -> advertisingId = id }
            }
            return field
        }
        private set
    private var askedAdvertisingId = false

    /** Google Play Games for PC runs apps with this system feature. */
    @JvmStatic fun isGPGEmulator(): Boolean =
        runCatching { context.packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE") }.getOrDefault(false)
}
