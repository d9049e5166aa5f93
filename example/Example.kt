/*
 * Drives the SDK end to end under Robolectric against a local server started by StandInServer.
 * Each public call starts a HiveUiActivity from the game's activity. screen builds that activity
 * from the recorded intent, and pageAnswers feeds its web view the URL its page would go to.
 * Listener answers go through say into heard, and waitFor blocks on heard's size, so each waitFor
 * count is the running total of answers expected so far. The calls must keep this order, because
 * screen takes the next started intent and ShadowDialog returns only the latest dialog.
 */
package example

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.SocialHive
import com.galvivo.SocialV4
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.plugin.Analytics
import com.galvivo.service.R
import com.galvivo.ui.HiveUiActivity
import java.time.Duration
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StandInServer

/**
 * The example: plays the game's part under Robolectric. It starts the stand-in server, points the
 * SDK at it, hands the SDK its activity, calls a few public entry points of each area and prints
 * what reaches each listener. Where a screen shows the server's page, it plays the page's answer.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    /**
     * Every line said so far, in order; waitFor reads only its size.
     */
    private val heard = ArrayList<String>()
    private lateinit var game: Activity

    private fun say(what: String) = println("[example] $what").also { heard.add(what) }

    /**
     * Polls until count lines are heard or ten seconds pass, and on a timeout returns without
     * failing. Each turn runs the main looper ahead 10 ms, so callbacks posted to it (such as a
     * login result) run, and sleeps 10 ms so background requests can progress.
     */
    private fun waitFor(count: Int) {
        val end = System.currentTimeMillis() + 10_000
        while (heard.size < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /**
     * Takes the next intent the game's activity started, consuming it, and builds the
     * HiveUiActivity from it through create, start and resume; with no pending intent it gets
     * null.
     */
    private fun screen() = Robolectric.buildActivity(HiveUiActivity::class.java, shadowOf(game).nextStartedActivity).setup()

    /**
     * Calls the web view's client as if the page had navigated to url, which is how these screens
     * receive the page's answer.
     */
    private fun pageAnswers(webView: WebView, url: String) = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)

    @Test
    fun run() {
        val server = StandInServer.start(0)
        // Set before any SDK call, so the requests go to the local server.
        ConfigurationImpl.serverUrl = server.url()
        ConfigurationImpl.appId = "com.example.game"
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The SDK launches its screens from this activity, so it must be handed over before the
        // first call.
        HiveActivity.setRecentActivity(game)

        Auth.login { result, _, vid, _ -> say("Auth.login: $result, vid $vid") }
        screen()
        // The social login page answers with a uid and its session key, as URL-encoded JSON in
        // data.
        pageAnswers(ShadowDialog.getLatestDialog().findViewById(R.id.social_HiveWebview),
            "c2shub://result?data=" + Uri.encode("""{"uid":"1001","uid_sessionkey":"s1"}"""))
        waitFor(1)

        SocialHive.showHiveDialog(SocialHive.HiveDialogType.HOME, null) { say("SocialHive.showHiveDialog: $it") }
        screen()
        pageAnswers(ShadowDialog.getLatestDialog().findViewById(R.id.social_HiveWebview), "c2shub://result?data=" + Uri.encode("{}"))
        SocialHive.getMyProfile { result, profiles -> say("SocialHive.getMyProfile: $result, ${profiles?.map { it.userName }}") }
        // 3 counts the dialog's answer and the profile's.
        waitFor(3)
        SocialHive.getFriends(SocialHive.FriendType.ALL_GAME, null) { result, profiles -> say("SocialHive.getFriends: $result, ${profiles?.map { it.userName }}") }
        waitFor(4)

        AuthV4.showTerms { say("AuthV4.showTerms: $it") }
        // Closed by back with no wait here; waitFor(6) below waits for this answer as well as the
        // adult confirm's.
        screen().get().onBackPressed()

        Auth.showAdultConfirm { say("Auth.showAdultConfirm: $it") }
        val adult = screen().get()
        var page: WebView? = null
        val end = System.currentTimeMillis() + 10_000
        // The adult confirm builds its web view after setup, so the looper is idled until the
        // content's first child is a LinearLayout holding a WebView at index 1, for at most ten
        // seconds.
        while (page == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            page = (adult.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as? LinearLayout)?.getChildAt(1) as? WebView
        }
        // page!! throws if the web view never appeared.
        pageAnswers(page!!, "c2s://adultAuthResult?result=Y&result_msg=adult")
        waitFor(6)

        Promotion.showPromotion(Promotion.PromotionWebviewType.NOTICE, false) { result, type -> say("Promotion.showPromotion: $result, $type") }
        // showPromotion asks the server before it opens its screen. This waits for the started
        // intent without consuming it, until at most twenty seconds after end was set.
        while (shadowOf(game).peekNextStartedActivity() == null && System.currentTimeMillis() < end + 10_000) Thread.sleep(10)
        screen()
        ShadowDialog.getLatestDialog().onBackPressed()
        // Two more answers, both from showPromotion's listener.
        waitFor(8)
        Promotion.getBannerInfo { result, banners -> say("Promotion.getBannerInfo: $result, ${banners?.map { it.title }}") }
        waitFor(9)

        AuthV4.signIn { result, player -> say("AuthV4.signIn: $result, player ${player?.playerId}") }
        val signIn = screen().get()
        // The sign-in page answers with player 1001 and its token.
        pageAnswers(signIn.findViewById(R.id.hive_authv4_webview), "hive://signin?player_id=1001&player_token=t1001")
        waitFor(10)
        SocialV4.showCommunity(SocialV4.ProviderType.HIVE, SocialV4.ViewType.FullScreen, server.url() + "/social/web/community") {
            say("SocialV4.showCommunity: $it")
        }
        // Back, then the rest of the lifecycle down to destroy, so the screen is torn down before
        // the wait.
        screen().apply { get().onBackPressed() }.pause().stop().destroy()
        waitFor(11)

        val analytics = Analytics { target, response -> say("engine <- $target: $response") }
        // These two calls return at once and their values are said directly; answers to the engine
        // come through the lambda.
        say("plugin.Analytics.sendAnalyticsLog: " + analytics.sendAnalyticsLog("game", JSONObject("""{"logData":{"category":"example"}}""")))
        say("plugin.Analytics.getRemainAnalyticsLogCount: " + analytics.getRemainAnalyticsLogCount("game", JSONObject()))
        server.stop()
    }
}
