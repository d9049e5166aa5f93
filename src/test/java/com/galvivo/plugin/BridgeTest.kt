/*
 * Tests the plugin bridges Analytics and PlatformHelper, which take JSON requests and answer
 * either with a returned JSON string or through the ICallEngine. Here the engine stores each
 * target and parsed response in `answers`. The analytics test first checks that queued logs reach
 * the server, then stops it and checks the tracker switches and ad revenue through the trackers on
 * the Analytics API. The platform test covers in-app update completion, the share intents, and the
 * permission flow that runs through HiveUiActivity and answers only once the permission result
 * arrives.
 */
package com.galvivo.plugin

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.galvivo.HiveActivity
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.inappupdate.InAppUpdate
import com.galvivo.ui.HiveUiActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer
import java.net.HttpURLConnection
import java.net.URL
import com.galvivo.Analytics as AnalyticsApi

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    private val answers = ArrayList<Pair<String, JSONObject>>()
    /**
     * Records callbacks in arrival order, so answers.last() is the most recent one.
     */
    private val engine = ICallEngine { target, response -> answers.add(target to JSONObject(response)) }

    /** The number of logs the server holds (a POST without logs answers it). */
    private fun serverLogCount(server: StandInServer): Int {
        val c = URL(server.url() + "/analytics/log").openConnection() as HttpURLConnection
        c.doOutput = true
        c.outputStream.use { it.write("{}".toByteArray()) }
        // The reply is JSON whose count field holds the number of logs.
        return JSONObject(c.inputStream.bufferedReader().readText()).getInt("count")
    }

    @Test fun analyticsBridge() {
        // This test starts its own server and stops it before the tracker checks, which do not use
        // it.
        val server = StandInServer.start(0)
        ConfigurationImpl.serverUrl = server.url()
        val analytics = Analytics(engine)
        // Answered at once with the method echoed and sendAnalyticsLog true when logData is
        // present; without logData the flag is false.
        val sent = JSONObject(analytics.sendAnalyticsLog("obj", JSONObject().put("method", "sendAnalyticsLog").put("logData", JSONObject().put("stage", 3))))
        assertEquals(true, sent.getBoolean("sendAnalyticsLog"))
        assertEquals("sendAnalyticsLog", sent.getString("method"))
        assertEquals(false, JSONObject(analytics.sendAnalyticsLog("obj", JSONObject())).getBoolean("sendAnalyticsLog"))
        analytics.sendUserEntryFunnelsLogs("obj", JSONObject().put("funnelTrack", "300").put("optionTag", "tag"))
        val until = System.currentTimeMillis() + 5000
        // Sending happens in the background, so the test polls the remaining count through the
        // bridge every 20 ms for up to 5 seconds.
        while (JSONObject(analytics.getRemainAnalyticsLogCount("obj", JSONObject())).getInt("getRemainAnalyticsLogCount") > 0 && System.currentTimeMillis() < until) Thread.sleep(20)
        assertEquals(0, AnalyticsApi.getRemainAnalyticsLogCount())
        // Two logs: the analytics log and the funnel log.
        assertEquals(2, serverLogCount(server))
        server.stop()

        // An unknown trackingType throws instead of returning an error answer.
        assertThrows(IllegalArgumentException::class.java) { analytics.setEnableTracker("obj", JSONObject().put("trackingType", "NOPE")) }
        val adjust = AnalyticsApi.trackers.getValue(AnalyticsApi.TrackingType.ADJUST)
        val firebase = AnalyticsApi.trackers.getValue(AnalyticsApi.TrackingType.FIREBASE)
        analytics.setEnableTracker("obj", JSONObject().put("trackingType", "ADJUST").put("isEnable", false))
        analytics.sendEvent("obj", JSONObject().put("eventName", "off"))
        // The lowercase name "adjust" matches the ADJUST tracker, so it is switched back on by
        // name after being switched off by type.
        analytics.setEnableTrackerWithName("obj", JSONObject().put("name", "adjust").put("isEnable", true))
        analytics.sendEvent("obj", JSONObject().put("eventName", "on"))
        // "off" went out while ADJUST was disabled, so only FIREBASE has it; the filter ignores
        // any other events the trackers hold.
        assertEquals(listOf("on"), adjust.events.filter { it == "on" || it == "off" })
        assertEquals(listOf("off", "on"), firebase.events.filter { it == "on" || it == "off" })
        analytics.sendAdRevenueEvent("obj", JSONObject().put("analyticsAdRevenue", JSONObject().put("revenue", 1.5).put("adPlatform", "p").put("currency", "XYZ")))
        val revenue = adjust.adRevenues.last()
        assertEquals(1.5, revenue.revenue, 0.0)
        // The ADJUST tracker gets the revenue unchanged but with USD as the currency, not the XYZ
        // that was sent.
        assertEquals("USD", revenue.currency)
    }

    @Test fun platformHelperBridge() {
        val helper = PlatformHelper(engine)
        // Clears HiveActivity's private `recent` field by reflection, so the first completeUpdate
        // runs with no recent activity.
        HiveActivity::class.java.getDeclaredField("recent").apply { isAccessible = true }.set(null, null)
        helper.executeNative("completeUpdate", "obj", JSONObject().put("completeState", 1))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        HiveActivity.setRecentActivity(activity)
        shadowOf(Looper.getMainLooper()).idle()
        // State 1, sent while there was no activity, is dropped rather than held until one exists.
        assertTrue(InAppUpdate.completedStates.isEmpty())
        helper.executeNative("completeUpdate", "obj", JSONObject().put("completeState", 2))

        val share = JSONObject().put("shareSubject", "S").put("shareText", "T").put("shareMedia", JSONArray().put("content://m/1").put("content://m/2"))
        helper.executeNative("share", "obj", share)
        // The same share, but with a null entry among the media.
        helper.executeNative("share", "obj", JSONObject(share.toString()).put("shareMedia", JSONArray().put("content://m/1").put(null as Any?)))
        helper.executeNative("requestUserPermissions", "perm", JSONObject().put("requests", JSONArray().put(Manifest.permission.CAMERA).put(Manifest.permission.RECORD_AUDIO)))
        // Idling delivers the posted update completion, so only state 2 appears.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(2), InAppUpdate.completedStates)

        // Two successful answers have arrived by this point; the permission answer does not come
        // until the result is handed in further down.
        assertEquals(listOf(true, true), answers.map { it.second.getBoolean("isSuccess") })
        // Robolectric gives the started activities last first.
        val (permissions, none, all) = List(3) { shadowOf(activity).nextStartedActivity }
        // Each share is wrapped with its real intent in EXTRA_INTENT; the media list that holds a
        // null is sent as plain text.
        assertEquals("text/plain", none.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.type)
        val sent = all.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.action)
        // With every media entry valid, the share becomes ACTION_SEND_MULTIPLE carrying both URIs.
        assertEquals(2, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java)!!.size)

        val ui = Robolectric.buildActivity(HiveUiActivity::class.java, permissions).setup().get()
        val asked = shadowOf(ui).lastRequestedPermission
        // Camera is granted and audio denied, so the answer to "perm" splits them into granted and
        // denied arrays, and the screen finishes.
        ui.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        val (target, answer) = answers.last()
        assertEquals("perm", target)
        assertEquals(JSONArray().put(Manifest.permission.CAMERA).toString(), answer.getJSONArray("granted").toString())
        assertEquals(JSONArray().put(Manifest.permission.RECORD_AUDIO).toString(), answer.getJSONArray("denied").toString())
        assertTrue(ui.isFinishing)

        // requests not a list: nothing to ask, so the answer comes at once and no screen opens.
        shadowOf(activity).clearNextStartedActivities()
        helper.executeNative("requestUserPermissions", "none", JSONObject().put("requests", Manifest.permission.CAMERA))
        val (noneTarget, noneAnswer) = answers.last()
        assertEquals("none", noneTarget)
        assertEquals("[] []", "${noneAnswer.getJSONArray("granted")} ${noneAnswer.getJSONArray("denied")}")
        // errorCode 0 with no screen started, even though nothing was granted.
        assertTrue(noneAnswer.getInt("errorCode") == 0 && shadowOf(activity).nextStartedActivity == null)
    }
}
