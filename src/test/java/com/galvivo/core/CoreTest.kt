/*
 * Covers the core helpers: ResultAPI's success rule, how HiveWebViewClient splits custom-scheme
 * URLs into Scheme values, how HiveUiActivity hands lifecycle and back events to the
 * OnActivityLifecycle given to launch, and how Property persists values to a file. Each test works
 * on the plain Activity the class builds when JUnit creates the test instance.
 */
package com.galvivo.core

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.webview.HiveWebViewClient
import java.io.File
import java.util.Properties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoreTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun resultApiSucceedsOnlyWithErrorCodeZero() {
        // Success turns only on errorCode being 0: the default result, or errorCode 0 with any
        // code, succeeds; -8 fails, and so does the form given only a code and a message.
        assertTrue(ResultAPI().isSuccess)
        assertTrue(ResultAPI(0, ResultAPI.Code.RefundUser, "").isSuccess)
        assertTrue(ResultAPI(-8, ResultAPI.Code.SocialHIVEResponseFail, "").isFailure)
        assertTrue(ResultAPI(ResultAPI.Code.SocialHIVEResponseFailGetMyProfile, "").isFailure)
    }

    @Test
    fun customSchemeReachesSchemeEventAndHttpLoads() {
        val seen = ArrayList<Scheme>()
        val client = object : HiveWebViewClient() {
            override fun schemeEvent(view: WebView, scheme: Scheme) = seen.add(scheme)
        }
        val view = WebView(activity)
        // A non-http scheme is claimed and reaches schemeEvent; the https URL returns false and is
        // never reported, so seen holds one entry.
        assertTrue(client.shouldOverrideUrlLoading(view, "c2shub://getpicture/a/b?type=camera&maxLongSize=500"))
        assertFalse(client.shouldOverrideUrlLoading(view, "https://127.0.0.1/page?x=1"))
        assertEquals(1, seen.size)
        with(seen[0]) {
            // The path keeps its leading slash, and the query becomes a name-to-value map.
            assertEquals("c2shub", scheme); assertEquals("getpicture", host); assertEquals("/a/b", path)
            assertEquals(mapOf("type" to "camera", "maxLongSize" to "500"), parameter)
        }
    }

    @Test
    fun hiveUiActivityHandsEventsToItsLifecycleAndMarksFinish() {
        val events = ArrayList<String>()
        // Flipped between the two back presses to test both answers from onBackPressed.
        var consumeBack = true
        val lifecycle = object : OnActivityLifecycle() {
            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) { events += "create" }
            override fun onResume(activity: Activity) { events += "resume" }
            override fun onPause(activity: Activity) { events += "pause" }
            override fun onDestroy(activity: Activity) { events += "destroy:$isCalledFinish" }
            override fun onBackPressed(): Boolean { events += "back"; return consumeBack }
        }
        HiveUiActivity.launch(activity, android.content.Intent(), lifecycle)
        // Builds the HiveUiActivity that launch started, from its intent, so onCreate reaches the
        // lifecycle object.
        val controller = Robolectric.buildActivity(HiveUiActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        controller.get().onBackPressed()
        // A back press that the lifecycle consumes (returns true) leaves the activity running.
        assertFalse(controller.get().isFinishing)
        consumeBack = false
        controller.get().onBackPressed()
        // When the lifecycle does not consume the back press, the activity finishes and sets
        // isCalledFinish, which onDestroy then sees as true.
        assertTrue(controller.get().isFinishing && lifecycle.isCalledFinish)
        controller.pause().stop().destroy()
        // Only the overridden callbacks record entries, so start and stop do not appear in the
        // list.
        assertEquals(listOf("create", "resume", "back", "back", "pause", "destroy:true"), events)
    }

    @Test
    fun propertyValuesSurviveWriteProperties() {
        // The properties file is read back from this activity's filesDir, so it is registered
        // first.
        HiveActivity.setRecentActivity(activity)
        Property.INSTANCE.setValue("core.test", "kept")
        Property.INSTANCE.writeProperties()
        val file = File(activity.filesDir, Property.FILE_NAME)
        // The file must load through java.util.Properties and yield the stored key and value.
        assertEquals("kept", Properties().apply { file.inputStream().use { load(it) } }.getProperty("core.test"))
    }
}
