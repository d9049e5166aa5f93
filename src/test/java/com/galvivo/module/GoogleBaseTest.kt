/*
 * Checks the GoogleBase module that HiveModuleManager returns against a Play services package
 * faked through Robolectric's package manager. Availability is false while no package exists, and
 * a dialog appears only when the second argument is true; once a version is installed, the third
 * argument acts as a minimum version. The advertising ID must come back on a thread other than the
 * main one, and getVersionInfo must name a single library.
 */
package com.galvivo.module

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import com.galvivo.HiveActivity
import com.galvivo.module.interfaces.GoogleBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GoogleBaseTest {
    /**
     * The recent activity is set during property initialisation, before googleBase is looked up on
     * the next line.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get().also { HiveActivity.setRecentActivity(it) }
    private val googleBase = HiveModuleManager.getHiveModule(HiveModuleName.Service_Google_Base) as GoogleBase

    /**
     * An enabled package with the given long version code, which is what the availability check
     * reads.
     */
    private fun installPlayServices(versionCode: Long) = shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
        packageName = "com.google.android.gms"
        longVersionCode = versionCode
        applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.gms"; enabled = true }
    })

    @Test fun availabilityFollowsTheDevice() {
        googleBase.installProvider(activity)
        // With no package and false as the second argument, nothing is shown even after idling the
        // main looper.
        assertFalse(googleBase.isGooglePlayServicesAvailable(activity, false, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowDialog.getLatestDialog())
        // With true, a dialog appears once the main looper runs, so it is posted there rather than
        // shown at once.
        assertFalse(googleBase.isGooglePlayServicesAvailable(activity, true, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        installPlayServices(20000000)
        googleBase.installProvider(activity)
        assertTrue(googleBase.isGooglePlayServicesAvailable(activity, false, 0))
        // Installed 20000000 passes a minimum of 0 but fails 30000000.
        assertFalse(googleBase.isGooglePlayServicesAvailable(activity, false, 30000000))
    }

    @Test fun advertisingIdComesOnAWorkerThread() {
        installPlayServices(20000000)
        val latch = CountDownLatch(1)
        var answer: Triple<Thread, String, Boolean>? = null
        // The callback arrives on another thread, so the latch waits up to 5 seconds instead of
        // idling the looper.
        googleBase.getAdvertisingClientInfo(activity) { id, isLAT -> answer = Triple(Thread.currentThread(), id, isLAT); latch.countDown() }
        assertTrue(latch.await(5, TimeUnit.SECONDS))
        assertNotEquals(Looper.getMainLooper().thread, answer!!.first)
        // A non-empty id and isLAT false are expected with the fake package installed.
        assertTrue(answer!!.second.isNotEmpty() && !answer!!.third)
    }

    @Test fun versionInfoNamesTheLibrariesInTheBuild() {
        assertEquals(mapOf(ModuleCheckName.Play_Services_Ads_Identifier to "18.0.1"), googleBase.getVersionInfo())
    }
}
