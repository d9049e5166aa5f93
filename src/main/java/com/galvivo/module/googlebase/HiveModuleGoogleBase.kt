/*
 * Wraps Google Play services calls behind the GoogleBase interface. It installs the security
 * provider, reads the advertising ID, checks that Play services is usable and reports the versions
 * of the bundled Play libraries. Most failures are logged or swallowed and turned into a default
 * result rather than thrown. The one exception is the synchronous advertising-info overload. No
 * state is kept between calls. When a dialog is needed, the activity comes from the passed context
 * or from HiveActivity's most recent activity.
 */
package com.galvivo.module.googlebase

import android.app.Activity
import android.app.Dialog
import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.security.ProviderInstaller
import com.galvivo.HiveActivity
import com.galvivo.core.Logger
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.GoogleBase
import java.util.HashMap
import java.util.Properties

class HiveModuleGoogleBase : GoogleBase {
    /**
     * API 프로바이더 설치
     */
    override fun installProvider(context: Context) {
        // Any exception from installIfNeeded is only logged, so a failed provider install never
        // reaches the caller.
        runCatching {
            ProviderInstaller.installIfNeeded(context)
        }.exceptionOrNull()?.let {
            Logger.w("GoogleBase, ProviderInstaller exception : $it")
        }
    }

    /**
     * ADVERTISING. ID 수집
     * @param context Context
     * @return AdvertisingIdClient.Info
     */
    @Throws(Exception::class)
    fun getAdvertisingClientInfo(context: Context): AdvertisingIdClient.Info {
        // This call blocks and may throw, so it must not run on the main thread. The callback
        // overload below wraps it in a new thread.
        return AdvertisingIdClient.getAdvertisingIdInfo(context)
    }

    override fun getAdvertisingClientInfo(context: Context, callback: (id: String, isLAT: Boolean)->Unit) {
        runCatching {
            // The callback runs on this worker thread, not on the caller's thread. If the lookup
            // fails, the callback is never invoked and only a warning is logged.
            Thread {
                runCatching {
                    getAdvertisingClientInfo(context)
                }.onSuccess {
                    callback.invoke(it.id, it.isLimitAdTrackingEnabled)
                }.onFailure {
                    Logger.w("GoogleBase, getAdvertisingIdInfo exception : $it")
                }
            }.run {
                start()
            }
        }
    }

    /**
     * 구글 플레이 서비스 설치 유무 체크(업데이트 필요한 상태까지 체크됨)
     * @param context Context
     * @param show Boolean
     * @param minApkVersion Int
     * @return Boolean
     */
    override fun isGooglePlayServicesAvailable(context: Context, show: Boolean, minApkVersion: Int): Boolean {
        try {
            val googleAPI = GoogleApiAvailability.getInstance()
            // A minApkVersion of 0 means no minimum, so the one-argument check is used.
            val result = if (minApkVersion == 0) {
                googleAPI.isGooglePlayServicesAvailable(context)
            } else {
                googleAPI.isGooglePlayServicesAvailable(context, minApkVersion)
            }
            val errorStr = googleAPI.getErrorString(result)
            Logger.d("[isGooglePlayServicesAvailable] isGooglePlayServicesAvailable : $errorStr")
            if (result != ConnectionResult.SUCCESS) {
                // Only these five codes can show Google's error dialog, and only when show is
                // true. Any other non-success code just returns false.
                if ((result == ConnectionResult.SERVICE_MISSING
                            || result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                            || result == ConnectionResult.SERVICE_DISABLED
                            || result == ConnectionResult.SERVICE_INVALID
                            || result == ConnectionResult.SERVICE_UPDATING)
                    && show
                ) {
                    // The dialog needs an Activity. If there is neither an Activity context nor an
                    // initialized HiveActivity, no dialog is shown, but the result is still false.
                    val activity = if (context is Activity) {
                        context
                    } else if (HiveActivity.isActivityInitialized()) {
                        HiveActivity.getRecentActivity()
                    } else {
                        null
                    }

                    if (activity != null) {
                        activity.runOnUiThread {
                            val dialog: Dialog? = googleAPI.getErrorDialog(activity, result, 11442)

                            // getErrorDialog can return null, and then nothing is shown.
                            dialog?.show()
                        }
                    }
                }

                // This returns false right away. The dialog is posted to the UI thread and may
                // appear after the caller already has the result.
                return false
            } else {
                return true
            }
        } catch (e: NoClassDefFoundError) {
            Logger.w("[isGooglePlayServicesAvailable] isGooglePlayServicesAvailable NoClassDefFoundError: " + e.message)
        } catch (e: Exception) {
            Logger.w("[isGooglePlayServicesAvailable] isGooglePlayServicesAvailable Exception: " + e.message)
        }

        return false
    }

    override fun getVersionInfo(): Map<String, String> {
        // Each library is read in its own runCatching. A missing properties file or an unavailable
        // activity just leaves that key out, so the map may come back empty.
        val propertiesMap: MutableMap<String, String> = HashMap()

        //ads-identifier
        runCatching {
            // resource properties 파일을 Load
            val properties = Properties()
            HiveActivity.getRecentActivity().classLoader.getResourceAsStream("play-services-ads-identifier.properties").use { properties.load(it) }
            propertiesMap[ModuleCheckName.Play_Services_Ads_Identifier] = properties.getProperty("version")
        }

        //analytics
        runCatching {
            val properties = Properties()
            HiveActivity.getRecentActivity().classLoader.getResourceAsStream("play-services-analytics.properties").use { properties.load(it) }
            propertiesMap[ModuleCheckName.Play_Services_Analytics] = properties.getProperty("version")
        }

        return propertiesMap
    }
}
