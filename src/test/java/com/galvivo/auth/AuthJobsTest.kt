/*
 * Drives the auth screens under Robolectric. Each test starts a job through Auth or AuthV4, builds
 * the HiveUiActivity that the game activity was asked to start, and plays the web page by feeding
 * custom-scheme URLs to the web view's client. setUp points ConfigurationImpl.serverUrl at a
 * server started with port 0.
 */
package com.galvivo.auth

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.service.R
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StandInServer

/** The auth jobs from their entries on Auth / AuthV4, against the stand-in server; the test plays the page. */
@RunWith(RobolectricTestRunner::class)
class AuthJobsTest {
    private lateinit var server: StandInServer
    private lateinit var game: Activity
    /**
     * Every listener appends here, so results are checked by index in the order they arrived.
     */
    private val got = ArrayList<ResultAPI>()

    @Before
    fun setUp() {
        server = StandInServer.start(0)
        ConfigurationImpl.serverUrl = server.url()
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        HiveActivity.setRecentActivity(game)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Uses the intent the game activity started last, and each call consumes one intent, so it
     * must follow the call that launched the screen.
     */
    private fun open() = Robolectric.buildActivity(HiveUiActivity::class.java, shadowOf(game).nextStartedActivity).setup()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Pumps the main looper every 10 ms until done holds or five seconds pass; it returns in both
     * cases, so the asserts after it are what report a timeout.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) { idle(); Thread.sleep(10) }
    }
    /**
     * Gives the client's answer: true when the client handled the URL itself instead of loading
     * it.
     */
    private fun pageOpens(webView: WebView, url: String) = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)
    private fun socialPageOpens(url: String) = pageOpens(ShadowDialog.getLatestDialog().findViewById(R.id.social_HiveWebview), url)

    @Test
    fun internalAccountLoginThroughLoginCenterGuestNeededAndCancelled() {
        val vids = ArrayList<String?>()
        val listener = Auth.AuthLoginListener { r, _, vid, _ -> got.add(r); vids.add(vid) }
        Property.INSTANCE.setValue(AuthKeys.DID, "d1")
        Auth.login(listener)
        open()
        // The hub returns the uid and session key as URL-encoded JSON in the data parameter; the
        // asserts expect vid v1001 and the did set above.
        socialPageOpens("c2shub://result?data=" + Uri.encode("""{"uid":"1001","uid_sessionkey":"s1"}"""))
        await { got.isNotEmpty() }
        assertTrue(got[0].toString(), got[0].isSuccess)
        assertEquals("v1001", vids[0])
        assertEquals(listOf("v1001", "1001", "d1"), HiveLifecycle.account.run { listOf(vid, uid, did) })
        assertFalse(AuthImpl.isLoginInProgress)

        Auth.login(listener)
        val guest = open()
        socialPageOpens("c2shub://result?data=" + Uri.encode("""{"needGuestLogin":true}"""))
        assertEquals(ResultAPI.Code.AuthNetworkErrorGuestLogin, got[1].code)
        assertTrue(guest.get().isFinishing)

        Auth.login(listener)
        open().get().onBackPressed()
        assertEquals(ResultAPI.Code.AuthHIVESocialLoginCancelled, got[2].code)
        assertFalse(AuthImpl.isLoginInProgress)
    }

    @Test
    fun showTermsBothClearInProgressOnClose() {
        Auth.showTerms { got.add(it) }
        // The second call is made before the first screen opens, so its AuthInProgress result
        // comes first, at index 0.
        Auth.showTerms { got.add(it) }
        assertEquals(ResultAPI.Code.AuthInProgress, got[0].code)
        val v1 = open()
        v1.get().findViewById<View>(R.id.hive_authv4_close_button).performClick()
        assertTrue(got[1].isSuccess && v1.get().isFinishing)
        v1.pause().stop().destroy()
        assertFalse(AuthImpl.isInProgressTerms)

        AuthV4.showTerms { got.add(it) }
        val v4 = open()
        assertEquals(server.url() + "/social/web/terms", shadowOf(v4.get().findViewById<WebView>(R.id.hive_authv4_webview)).lastLoadedUrl)
        v4.get().onBackPressed()
        assertTrue(got[2].isSuccess && v4.get().isFinishing)
        v4.pause().stop().destroy()
        assertFalse(AuthV4Impl.isInProgressTerms)
    }

    @Test
    fun agreementAcceptedOnceAllAreChecked() {
        val agreements = arrayListOf(AuthV4Impl.Agreement("Terms", "${server.url()}/social/web/terms"), AuthV4Impl.Agreement("Privacy", "${server.url()}/p"))
        AuthV4.showAgreement(agreements)
        val ui = open()
        val root = ui.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        // The indices depend on this layout: children 0 and 2 are the checkboxes, one for each
        // agreement, and child 4 is the accept button.
        val ok = root.getChildAt(4) as Button
        (root.getChildAt(0) as CheckBox).performClick()
        assertFalse(ok.isEnabled)
        (root.getChildAt(2) as CheckBox).performClick()
        ok.performClick()
        assertTrue(ui.get().isFinishing && agreements.all { it.agreed })
    }

    /** Shows the adult confirm for the player vid in its screen; gives the screen and the page's web view if one opened. */
    private fun adultConfirm(vid: String?): Pair<HiveUiActivity, WebView?> {
        // The vid chooses the server's answer in the test below: v1004 opens a page, v1003 skips,
        // and nobody gives an invalid response.
        HiveLifecycle.account.vid = vid
        Auth.showAdultConfirm { got.add(it) }
        val ui = open().get()
        var webView: WebView? = null
        // Counts results before waiting, so the wait ends either on a new result or once a web
        // view appears as child 1 of the content's LinearLayout.
        val heard = got.size
        await {
            webView = ((ui.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as? LinearLayout)?.getChildAt(1) as? WebView)
            got.size > heard || webView != null
        }
        return ui to webView
    }

    @Test
    fun adultConfirmEachOutcomeOnceEndsItsScreen() {
        val gameView = View(game).also { game.setContentView(it) }
        val (page, webView) = adultConfirm("v1004")
        assertTrue(got.isEmpty())
        assertTrue(pageOpens(webView!!, "c2s://adultAuthResult?result=Y&result_msg=ok"))
        idle()
        assertEquals(0, got[0].errorCode)
        assertEquals("ok", got[0].message)
        val (closed, closedPage) = adultConfirm("v1004")
        ((closedPage!!.parent as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        val (back, _) = adultConfirm("v1004")
        back.onBackPressed()
        idle()
        assertEquals(listOf(ResultAPI.Code.AuthUserCanceled, ResultAPI.Code.AuthUserCanceled), got.drop(1).map { it.code })
        val (skip, _) = adultConfirm("v1003")
        assertEquals("adult confirm skip", got[3].message)
        val (empty, _) = adultConfirm("nobody")
        assertEquals(ResultAPI.Code.AuthInvalidServerResponse, got[4].code)
        // With the server stopped, the request fails with AuthNetworkErrorRequestAdultConfirm; a
        // new server is started afterwards so that tearDown has one to stop.
        server.stop()
        val (offline, _) = adultConfirm("v1004")
        assertEquals(ResultAPI.Code.AuthNetworkErrorRequestAdultConfirm, got[5].code)
        server = StandInServer.start(0)
        idle()
        // Six results from six screens, even after the looper runs again, show that no outcome was
        // reported twice.
        assertEquals(6, got.size)
        assertTrue(listOf(page, closed, back, skip, empty, offline).all { it.isFinishing })
        assertTrue(game.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) === gameView && !game.isFinishing)
    }

    @Test
    fun inquiryDialogGetPictureAndOpenBrowser() {
        val dialog = AuthSocialDialog(game, "inquiry", null)
        dialog.show()
        idle()
        val webView = dialog.findViewById<WebView>(R.id.webView)
        assertTrue(pageOpens(webView, "c2shub://openbrowser?url=https://example.org/help"))
        assertEquals(Uri.parse("https://example.org/help"), shadowOf(game).nextStartedActivity.data)
        // An encoded url keeps its own query, a=1&b=2, instead of having it split into the hub
        // URL's parameters.
        assertTrue(pageOpens(webView, "c2shub://openbrowser?url=" + Uri.encode("https://example.org/help?a=1&b=2")))
        assertEquals(Uri.parse("https://example.org/help?a=1&b=2"), shadowOf(game).nextStartedActivity.data)

        assertTrue(pageOpens(webView, "c2shub://getpicture?type=camera&maxLongSize=2"))
        // getpicture starts a HiveUiActivity, which starts an activity for a result; the test
        // answers it with a 4 by 2 bitmap in the data extra.
        val picker = open().get()
        val request = shadowOf(picker).nextStartedActivityForResult
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888)))
        idle()
        val js = shadowOf(webView).lastLoadedUrl
        // The prefix is 48 characters long, so a length over 52 requires more than four characters
        // of picture data after it.
        assertTrue(js, js.startsWith("javascript:window['native'].getPictureCallback('") && js.length > 52)
    }
}
