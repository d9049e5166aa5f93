/*
 * Drives the sign-in web views under Robolectric without loading any page: each test takes the
 * WebViewClient installed on the view's HiveWebView and calls shouldOverrideUrlLoading with the
 * URL a page would open, then checks the listener callbacks, HiveLifecycle's account and whether
 * the host activity finishes. setUp points ConfigurationImpl at the server and registers a plain
 * Activity as the recent one. Tests that need another host reassign `activity`, and the lookup
 * helpers read that field on every call, so they always search the newest host.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.webviewflow.AuthV4AppleSignInView
import com.galvivo.authv4.webviewflow.AuthV4GamerIdView
import com.galvivo.authv4.webviewflow.AuthV4MembershipView
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.service.R
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.webview.HiveWebView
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
import stubs.server.StandInServer

/** The sign-in web views; the test plays the page by handing the view's client the URL it opens. */
@RunWith(RobolectricTestRunner::class)
class AuthV4ViewsTest {
    private lateinit var server: StandInServer
    private lateinit var activity: Activity
    /**
     * Shared by every step of a test and never cleared, so later assertions drop or skip the
     * entries earlier steps left.
     */
    private val events = ArrayList<String>()
    private val membership = object : AuthV4MembershipView.HiveMembershipListener {
        // Records only uid and member, which is all the assertions compare.
        override fun onLogin(uid: String?, sessionKey: String?, member: String, name: String?, img: String?) { events.add("login $uid $member") }
        override fun onLogout() { events.add("logout") }
        // The views pass the full URL the page opened as select, so the assertions expect that URL
        // after "closed".
        override fun onPostWebView(select: String?) { events.add("closed $select") }
    }

    @Before
    fun setUp() {
        // Started first so serverUrl is set before any view or sign-in call builds a URL from it.
        server = StandInServer.start(0)
        ConfigurationImpl.serverUrl = server.url()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // signIn launches its screen from this activity, which is why the first test reads the
        // next started activity from this activity's shadow.
        HiveActivity.setRecentActivity(activity)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The default id is the AuthV4 dialog's web view; the gamer-id view's layout uses R.id.webView
     * instead, so its tests pass that id.
     */
    private fun webView(id: Int = R.id.hive_authv4_webview) = activity.findViewById<HiveWebView>(id)
    /**
     * True means the view's client claimed the URL itself; false leaves it for the WebView to load
     * as an ordinary page.
     */
    private fun pageOpens(url: String, id: Int = R.id.hive_authv4_webview) =
        shadowOf(webView(id)).webViewClient.shouldOverrideUrlLoading(webView(id), url)
    /**
     * The URL most recently passed to loadUrl on the default web view, as Robolectric's shadow
     * records it.
     */
    private fun lastLoaded() = shadowOf(webView()).lastLoadedUrl

    @Test
    fun signInViewSignsThePlayerIn() {
        val heard = ArrayList<Pair<ResultAPI, AuthV4.PlayerInfo?>>()
        AuthV4.signIn { r, p -> heard.add(r to p) }
        // Builds the screen signIn started, from its intent, so its web view exists; `activity` is
        // then switched so pageOpens searches that screen.
        val ui = Robolectric.buildActivity(HiveUiActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        activity = ui.get()
        // player_id becomes the Long 42 and player_token becomes the account's access token;
        // single() also proves the callback fired exactly once, and the screen finishes
        // afterwards.
        assertTrue(pageOpens("hive://signin?player_id=42&player_token=t42"))
        assertTrue(heard.single().first.isSuccess)
        assertEquals(42L, heard.single().second!!.playerId)
        assertEquals("v4", HiveLifecycle.account.vidType)
        assertEquals("t42", HiveLifecycle.account.accessToken)
        assertTrue(ui.get().isFinishing)
    }

    @Test
    fun membershipViewLoginAndLogout() {
        AuthV4MembershipView(activity, "${server.url()}/social/web/idp", "{}", "membership", membership).show()
        // A membership-scheme login reports onLogin first and onPostWebView second, with the view
        // closing on the same URL.
        assertTrue(pageOpens("membership://login?uid=1001&sessionkey=s&member=m1"))
        assertEquals(listOf("login 1001 m1", "closed membership://login?uid=1001&sessionkey=s&member=m1"), events)

        // The second view gets its own host, so webView() finds its web view rather than the first
        // view's.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AuthV4MembershipView(activity, "${server.url()}/social/web/idp", "", "membership", membership).show()
        assertTrue(pageOpens("hive://logout"))
        assertEquals(listOf("logout", "closed hive://logout"), events.drop(2))
    }

    @Test
    fun appleSignInViewHandsTheAnswerOn() {
        AuthV4AppleSignInView(activity, "${server.url()}/apple", "apple", "callback", membership).show()
        assertFalse(webView().requestOptions.hiveTheme)
        // Same scheme but a host other than the given callback name, so the client leaves the URL
        // alone and reports nothing.
        assertFalse(pageOpens("apple://other?code=c"))
        // The callback host is claimed and only onPostWebView fires, with the whole URL, so the
        // page's code reaches the listener inside it.
        assertTrue(pageOpens("apple://callback?code=c"))
        assertEquals(listOf("closed apple://callback?code=c"), events)
        activity.findViewById<View>(R.id.hive_authv4_close_button).performClick()
        // Clicking close after the page has already closed the view adds no second event.
        assertEquals(1, events.size)
    }

    /**
     * Each call builds a fresh host and a fresh view, runs `answer` against it, then idles the
     * main looper so a result posted there is delivered; single() fails unless DismissListener
     * fired exactly once.
     */
    private fun gamerId(answer: (AuthV4GamerIdView) -> Unit): Pair<ResultAPI, String> {
        val heard = ArrayList<Pair<ResultAPI, String>>()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = AuthV4GamerIdView(activity, "${server.url()}/gamerid", null, object : AuthV4GamerIdView.DismissListener {
            override fun onDismiss(resultAPI: ResultAPI, player: String) { heard.add(resultAPI to player) }
        })
        view.show()
        answer(view)
        shadowOf(Looper.getMainLooper()).idle()
        return heard.single()
    }

    @Test
    fun gamerIdViewAnswersLoadErrorBackAndResultRules() {
        val ok = gamerId { assertTrue(pageOpens("hive://gamerid?result_code=0&player=p1", R.id.webView)) }
        assertTrue(ok.first.isSuccess)
        assertEquals("p1", ok.second)
        val error = gamerId { shadowOf(webView(R.id.webView)).webViewClient.onReceivedError(webView(R.id.webView), -2, "down", "x") }
        assertEquals(ResultAPI.Code.AuthV4NetworkError, error.first.code)
        assertEquals(ResultAPI.Code.AuthV4CancelDialog, gamerId { it.onBackPressed() }.first.code)
        // result_code 0 without a player is not taken as success; the result carries errorCode -1.
        assertEquals(-1, gamerId { pageOpens("hive://gamerid?result_code=0", R.id.webView) }.first.errorCode)
        assertEquals(ResultAPI.Code.AuthV4InvalidResponseData, gamerId { pageOpens("hive://gamerid?result_code=7&player=p", R.id.webView) }.first.code)
        // The client does not claim an unrelated hive URL, and dismissing the view with no answer
        // still reports exactly once, as CommonUnknown.
        assertEquals(ResultAPI.Code.CommonUnknown, gamerId { assertFalse(pageOpens("hive://other", R.id.webView)); it.dismiss() }.first.code)
    }

    @Test
    fun membershipCloseAndRedirectRules() {
        val redirect = "${server.url()}/social/web/community"
        AuthV4MembershipView(activity, "${server.url()}/social/web/idp", "", "membership", membership).show()
        // Only the schemes the view knows are claimed.
        assertFalse(pageOpens("other://logout"))
        // close=false keeps the view open and loads the decoded redirect; the login gives no
        // onLogin at all.
        pageOpens("hive://login?close=false&redirect=" + android.net.Uri.encode(redirect))
        assertEquals(redirect, lastLoaded())
        assertTrue(events.isEmpty())
        // With close=0 the logout is still reported but no close follows, and the redirect keeps
        // its own query because it was URL-encoded as one parameter.
        pageOpens("c2shub://logout?close=0&redirect=" + android.net.Uri.encode("$redirect?2"))
        assertEquals(listOf("logout"), events)
        assertEquals("$redirect?2", lastLoaded())
        assertFalse(pageOpens("hive://unknown"))
        // An unknown host is ignored under hive but claimed under membership, where it closes the
        // view.
        assertTrue(pageOpens("membership://unknown"))
        pageOpens("hive://logout")
        assertEquals(listOf("logout", "closed membership://unknown", "logout"), events)
    }
}
