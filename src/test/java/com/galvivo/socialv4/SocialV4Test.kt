package com.galvivo.socialv4

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.common.view.HiveCustomViewBanner
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import stubs.server.StandInServer

/** Records what a web view is asked to post (Robolectric's WebView does not). */
@Implements(WebView::class)
class ShadowPostingWebView : ShadowWebView() {
    /**
     * Replaces WebView.postUrl in this test class; the body is kept as text in the platform's
     * default charset.
     */
    @Implementation
    protected fun postUrl(url: String, postData: ByteArray) { posted = url to String(postData) }

    /**
     * Static, so it holds the last post made by any web view and must be cleared before each test.
     */
    companion object { var posted: Pair<String, String>? = null }
}

/**
 * The Config line puts the recording shadow on every WebView these tests create.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPostingWebView::class])
class SocialV4Test {
    private lateinit var server: StandInServer
    private lateinit var activity: Activity
    private val results = ArrayList<ResultAPI>()

    @Before fun setUp() {
        server = StandInServer.start(0)
        ConfigurationImpl.serverUrl = server.url()
        // With no metaData, only a URL passed to showCommunity can open the community.
        ConfigurationImpl.metaData = null
        ShadowPostingWebView.posted = null
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        HiveActivity.setRecentActivity(activity)
        // A v4 account; its accessToken is the player_token the configured community URL must
        // receive.
        HiveLifecycle.account.apply { vid = "1001"; vidType = "v4"; accessToken = "token-1001" }
    }

    @After fun tearDown() = server.stop()

    /**
     * Returns null when showCommunity started no activity, which is the refusal case; results gets
     * each callback either way.
     */
    private fun show(viewType: SocialV4.ViewType, url: String?): ActivityController<HiveUiActivity>? {
        SocialV4.showCommunity(SocialV4.ProviderType.HIVE, viewType, url) { results.add(it) }
        val started = shadowOf(activity).nextStartedActivity ?: return null
        return Robolectric.buildActivity(HiveUiActivity::class.java, started).setup()
    }

    /**
     * The first content child is the WebView for FullScreen and a HiveCustomViewBanner for Frame.
     */
    private fun content(c: ActivityController<HiveUiActivity>) = c.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    @Test fun showCommunityRefusesWithoutV4AccountOrUrl() {
        // A null vidType counts as not signed in to v4: SocialNeedSignIn and nothing started.
        HiveLifecycle.account.vidType = null
        assertNull(show(SocialV4.ViewType.FullScreen, "http://example.com/c"))
        assertEquals(ResultAPI.Code.SocialNeedSignIn, results.last().code)
        HiveLifecycle.account.vidType = "v4"
        // Signed in, but with no URL and no metaData there is nothing to open: SocialInvalidParam.
        assertNull(show(SocialV4.ViewType.FullScreen, null))
        assertEquals(ResultAPI.Code.SocialInvalidParam, results.last().code)
    }

    @Test fun givenUrlOutsideWhitelistOpensFullScreenWithoutPostDataAndBackCloses() {
        val c = show(SocialV4.ViewType.FullScreen, "http://example.com/c")!!
        val webView = content(c) as WebView
        assertEquals("http://example.com/c", shadowOf(webView).lastLoadedUrl)
        assertNull(ShadowPostingWebView.posted)
        // Back finishes the activity; success is asserted only after it is destroyed.
        @Suppress("DEPRECATION") c.get().onBackPressed()
        assertTrue(c.get().isFinishing)
        c.pause().stop().destroy()
        assertTrue(results.single().isSuccess)
    }

    @Test fun configuredUrlFollowsOrderAndGetsPostDataInFrame() {
        // With both flags set, community_url is the one used.
        ConfigurationImpl.metaData = JSONObject().put("community", "1").put("community_url", server.url() + "/community/a")
            .put("custom_community", "1").put("custom_community_url", server.url() + "/community/b")
        val c = show(SocialV4.ViewType.Frame, null)!!
        val (url, body) = ShadowPostingWebView.posted!!
        assertEquals(server.url() + "/community/a", url)
        // The posted body is JSON carrying the account's access token as player_token.
        assertEquals("token-1001", JSONObject(body).getString("player_token"))
        (content(c) as HiveCustomViewBanner).closeButton.performClick()
        c.pause().stop().destroy()
        assertTrue(results.single().isSuccess)

        // custom_community given as the text "true" is enough for its URL to be posted when
        // community is absent.
        ConfigurationImpl.metaData = JSONObject().put("custom_community", "true").put("custom_community_url", server.url() + "/community/b")
        show(SocialV4.ViewType.Frame, null)
        assertEquals(server.url() + "/community/b", ShadowPostingWebView.posted!!.first)
    }

    @Test fun pageSchemeSharesAndFileChooserGetsPicture() {
        val c = show(SocialV4.ViewType.FullScreen, "http://example.com/c")!!
        val webView = content(c) as WebView
        // The share URL is taken by the client, which starts a chooser wrapping a share intent
        // whose EXTRA_TEXT is the decoded url parameter.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "hivesocial://sharesns?title=T&url=http%3A%2F%2Fx.org%2Fp"))
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("http://x.org/p", share.getStringExtra(Intent.EXTRA_TEXT))

        var chosen: Array<Uri?>? = null
        // Choosing a file starts a picker HiveUiActivity, which itself asks for an image with
        // startActivityForResult.
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, { chosen = it }, object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        })
        val picker = Robolectric.buildActivity(HiveUiActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val chooser = shadowOf(picker).nextStartedActivityForResult.intent
        // A bitmap in the "data" extra is returned as the picked image; the picker then finishes
        // and hands one file Uri to the web page's callback.
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(picker.isFinishing)
        assertEquals("file", chosen!!.single()!!.scheme)
    }

    @Test fun sharePhotoReachesFacebookOnly() {
        // Both callbacks run before the asserts: FACEBOOK succeeds and HIVE gets
        // SocialInvalidParam.
        SocialV4.sharePhoto(SocialV4.ProviderType.FACEBOOK) { results.add(it) }
        SocialV4.sharePhoto(SocialV4.ProviderType.HIVE) { results.add(it) }
        assertTrue(results[0].isSuccess)
        assertEquals(ResultAPI.Code.SocialInvalidParam, results[1].code)
    }
}
