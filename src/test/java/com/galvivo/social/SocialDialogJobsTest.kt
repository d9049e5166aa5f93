package com.galvivo.social

import android.app.Activity
import android.graphics.Color
import android.os.Looper
import android.view.View
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.SocialHive.HiveDialogType
import com.galvivo.auth.AuthSocialDialog
import com.galvivo.service.R
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.webview.HiveWebView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The dialog jobs, each from its entry on SocialHive; the test plays the page's part. */
@RunWith(RobolectricTestRunner::class)
class SocialDialogJobsTest {
    /**
     * Registered as the recent activity in setUp, so SocialHive has an activity to start
     * HiveUiActivity from.
     */
    private lateinit var game: Activity
    /**
     * Both listeners add to this one list, so its indices follow call order across dialog and hub
     * jobs.
     */
    private val got = ArrayList<Pair<ResultAPI, JSONObject?>>()
    private val dataListener = SocialHive.ShowHiveDialogDataListener { r, j -> got.add(r to j) }
    private val hubListener = SocialHive.ShowPeppermintDialogListener { r, j -> got.add(r to j) }

    @Before
    fun setUp() {
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        HiveActivity.setRecentActivity(game)
        SocialHive.setDialogClear(false)
    }

    /**
     * Must follow a SocialHive call: nextStartedActivity takes the intent that call queued and
     * gives null once it is taken.
     */
    private fun open() = Robolectric.buildActivity(HiveUiActivity::class.java, shadowOf(game).nextStartedActivity).setup()
    /**
     * Dismissing an AuthSocialDialog reports through the main looper, so the result is only there
     * after idling.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun dialog() = ShadowDialog.getLatestDialog()
    private fun webView() = dialog().findViewById<HiveWebView>(R.id.social_HiveWebview)
    /**
     * Returns whether the page's client took the URL itself; true for the c2shub result URLs.
     */
    private fun pageOpens(url: String) = shadowOf(webView()).webViewClient.shouldOverrideUrlLoading(webView(), url)
    private fun clickClose() = dialog().findViewById<View>(R.id.social_BackToGame).performClick()
    /**
     * -6 is the code a dialog reports when it ends without an answer.
     */
    private fun assertClosed(index: Int = 0) = assertEquals(-6, got[index].first.errorCode)

    @Test
    fun dialogByTypeEndsOnceByAnswerCloseButtonAndBack() {
        val plain = ArrayList<ResultAPI>()
        SocialHive.showHiveDialog(HiveDialogType.HOME, null) { plain.add(it) }
        val ui = open()
        // The result URL carries percent-encoded JSON in data; the client takes it and ends the
        // dialog with success.
        assertTrue(pageOpens("c2shub://result?data=%7B%22a%22%3A1%7D"))
        clickClose()
        // The close button pressed after the answer adds no second result, and the activity is
        // already finishing.
        assertEquals(1, plain.size)
        assertTrue(plain[0].isSuccess && ui.get().isFinishing)

        SocialHive.showHiveDialogWithData(HiveDialogType.CHATBOT, null, dataListener)
        open()
        clickClose()
        // A second close on the same dialog adds nothing: after two dialogs got holds exactly two
        // entries.
        clickClose()
        SocialHive.showHiveDialogWithData(HiveDialogType.HOME, "{\"q\":1}", dataListener)
        open()
        dialog().onBackPressed()
        assertEquals(2, got.size)
        assertClosed(0)
        assertClosed(1)

        SocialHive.showHiveDialog(HiveDialogType.INQUIRY, null) { plain.add(it) }
        open()
        // INQUIRY opens an AuthSocialDialog, which ends through dismiss instead of the page's
        // close button.
        assertTrue(dialog() is AuthSocialDialog)
        dialog().dismiss()
        idle()
        assertEquals(-6, plain[1].errorCode)
    }

    @Test
    fun dialogBySubpath() {
        SocialHive.showHiveSocialDialog("profile", dataListener)
        open()
        // The JSON in data reaches the listener as given, here with friend "1002".
        pageOpens("c2shub://result?data=%7B%22friend%22%3A%221002%22%7D")
        assertEquals("1002", got[0].second!!.getString("friend"))

        // A subpath equal to MYINQUIRY's value also opens an AuthSocialDialog.
        SocialHive.showHiveSocialDialog(HiveDialogType.MYINQUIRY.value, dataListener)
        open()
        assertTrue(dialog() is AuthSocialDialog)
        dialog().dismiss()
        idle()
        assertClosed(1)
    }

    @Test
    fun guestApiDialogWithAndWithoutClear() {
        SocialHive.setDialogClear(true)
        // With clear set, the given URL is loaded unchanged on a transparent web view.
        SocialHive.showGuestApiDialog("http://127.0.0.1:1/guest/api", dataListener)
        open()
        assertEquals("http://127.0.0.1:1/guest/api", shadowOf(webView()).lastLoadedUrl)
        assertEquals(Color.TRANSPARENT, shadowOf(webView()).backgroundColor)
        pageOpens("c2shub://close")
        assertClosed()

        SocialHive.setDialogClear(false)
        SocialHive.showGuestApiDialog("http://127.0.0.1:1/guest/api", dataListener)
        // Destroying the activity while the page is still open reports a close as well.
        open().destroy()
        assertEquals(2, got.size)
        assertClosed(1)
    }

    @Test
    fun authHubAndLogoutHub() {
        SocialHive.showAuthHub(SocialHiveImpl.AuthLoginWebviewType.PGS, JSONObject().put("from", "game"), hubListener)
        // The in-progress flag is up as soon as showAuthHub returns, before any activity is built.
        assertTrue(SocialHiveImpl.isAuthHubInProgress)
        val pgs = open()
        // A second hub while this one is open is refused at once and opens nothing.
        SocialHive.showAuthHub(SocialHiveImpl.AuthLoginWebviewType.PGS, null, hubListener)
        // The refusal arrives at once; removing it leaves index 0 for the open hub's own result.
        val refused = got.removeAt(0)
        assertEquals(ResultAPI.Code.AuthInProgress to -1, refused.first.code to refused.second!!.getInt("code"))
        assertNull(shadowOf(game).nextStartedActivity)
        pageOpens("c2shub://result?data=%7B%22uid%22%3A%221001%22%7D")
        // After the page answers and the activity is destroyed, exactly one result has arrived,
        // with type pgs/signup, the page's uid and code 0.
        pgs.destroy()
        assertEquals(1, got.size)
        assertEquals("pgs/signup", got[0].second!!.getString("type"))
        assertEquals("1001", got[0].second!!.getString("uid"))
        assertEquals(0, got[0].second!!.getInt("code"))
        assertTrue(!SocialHiveImpl.isAuthHubInProgress)

        SocialHive.showAuthHub(SocialHiveImpl.AuthLoginWebviewType.HIVE, null, hubListener)
        // A HIVE hub destroyed without an answer reports a close with type "auth".
        open().destroy()
        assertClosed(1)
        assertEquals("auth", got[1].second!!.getString("type"))

        SocialHive.showLogoutHub(hubListener)
        open()
        // Empty data is still a success for the logout hub, with code 0 added.
        pageOpens("c2shub://result?data=%7B%7D")
        assertTrue(got[2].first.isSuccess)
        assertEquals(0, got[2].second!!.getInt("code"))
    }
}
