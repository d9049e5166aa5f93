/*
 * Drives the promotion features through Promotion's public entries against the server:
 * showPromotion's failure and duplicate rules, the promotion dialog shown inside a HiveUiActivity
 * and its close paths, banner open and click logging, initialize's image cache and pid open
 * counts, getBannerInfo, and how the click link is built. Results arrive from background work, so
 * the helpers poll while idling the main looper. setUp restores the server URL, appId, recent
 * activity and the process-wide mShowingPromotion flag, which tests change or a previous test may
 * leave set.
 */
package com.galvivo.promotion

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.Promotion.PromotionViewResultType.*
import com.galvivo.Promotion.PromotionWebviewType
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Scheme
import com.galvivo.promotion.ui.PromotionView
import com.galvivo.promotion.ui.PromotionViewImageBanner
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.promotionv2.Banner
import com.galvivo.protocol.promotionv2.NewsLogClickBanner
import com.galvivo.ui.HiveUiActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StandInServer
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The promotion jobs from their entries on Promotion, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class PromotionTest {
    private lateinit var server: StandInServer
    private lateinit var game: Activity
    /**
     * A concurrent list lets the listener add entries from any thread while the test polls it.
     */
    private val views = CopyOnWriteArrayList<Pair<ResultAPI, Promotion.PromotionViewResultType>>()
    private val viewListener = Promotion.PromotionViewListener { r, t -> views.add(r to t) }

    @Before
    fun setUp() {
        server = StandInServer.start(0)
        ConfigurationImpl.serverUrl = server.url()
        ConfigurationImpl.appId = "com.example.game"
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        HiveActivity.setRecentActivity(game)
        // The flag lives in a shared object, so it is reset before each test.
        PromotionImpl.mShowingPromotion.set(false)
    }

    @After
    fun tearDown() = server.stop()

    private fun <T : Any> await(get: () -> T?): T {
        // Up to 500 rounds of idling the main looper, checking, and sleeping 10 ms; the return
        // inside the inline repeat returns from await itself with the first non-null value.
        repeat(500) { shadowOf(Looper.getMainLooper()).idle(); get()?.let { return it }; Thread.sleep(10) }
        throw AssertionError("timed out")
    }
    /**
     * Moves the main looper clock forward 100 ms, so close work posted with a delay runs.
     */
    private fun afterClose() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    /**
     * Remembers the list size first and waits for the entry at that index, so it returns this
     * call's first result even if earlier ones are in the list.
     */
    private fun show(type: PromotionWebviewType) = views.size.let { n -> Promotion.showPromotion(type, false, viewListener); await { views.getOrNull(n) } }
    private fun open(type: PromotionWebviewType) = Promotion.showPromotion(type, false, viewListener).let {
        // The dialog lives in a HiveUiActivity started from the game activity; building it from
        // that intent runs the code that shows the dialog.
        Robolectric.buildActivity(HiveUiActivity::class.java, await { shadowOf(game).nextStartedActivity }).setup()
    }
    /**
     * A depth-first search that returns the first view of the class, or null.
     */
    private fun <T : View> View.find(c: Class<T>): T? = if (c.isInstance(this)) c.cast(this)
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(c) } }
    private fun dialogView() = ShadowDialog.getLatestDialog().window!!.decorView
    /**
     * Fetches the server's banner list and returns the entry with this pid, whose opens and clicks
     * counters record what the client logged.
     */
    private fun banner(pid: String) = Protocol { Banner() }.apply { setParam("appid", "a") }.request().response.bannerList!!.let { a ->
        (0 until a.length()).map { a.getJSONObject(it) }.first { it.getString("pid") == pid }
    }

    @Test
    fun showPromotionRejectsFailuresDuplicatesAndEmptyListsWithoutLeavingTheFlagOn() {
        ConfigurationImpl.serverUrl = "http://127.0.0.1:1"
        show(PromotionWebviewType.NOTICE)
        ConfigurationImpl.serverUrl = server.url()
        ConfigurationImpl.appId = ""
        show(PromotionWebviewType.NOTICE)
        ConfigurationImpl.appId = "com.example.game"
        PromotionImpl.mShowingPromotion.set(true)
        show(PromotionWebviewType.NOTICE)
        // getAndSet proves the duplicate call left the flag on, and clears it for the next call.
        assertTrue(PromotionImpl.mShowingPromotion.getAndSet(false))
        show(PromotionWebviewType.BANNER_DETAIL)
        // Unreachable server gives -5, empty appId -8, a promotion already showing -3, and
        // BANNER_DETAIL answers 0; all four report CLOSED.
        assertEquals(listOf(-5, -8, -3, 0), views.map { it.first.errorCode })
        assertTrue(views.all { it.second == CLOSED })
        assertFalse(PromotionImpl.mShowingPromotion.get())
        // None of these cases starts the host activity.
        assertNull(shadowOf(game).nextStartedActivity)
    }

    @Test
    fun showPromotionOpensTheDialogAndReportsPlaybackAndBothClosePaths() {
        val ui = open(PromotionWebviewType.NOTICE)
        assertTrue(ShadowDialog.getLatestDialog() is PromotionDialog && ShadowDialog.getLatestDialog().isShowing)
        assertTrue(PromotionImpl.mShowingPromotion.get())
        // Showing p1 raises its stored open count to "1".
        assertEquals("1", PromotionDialog.getPidOpenCountString("p1"))
        // Showing and hiding a custom view reports START_PLAYBACK then FINISH_PLAYBACK, and after
        // that the host activity is finishing.
        PromotionImpl.PromotionWebChromeClient().apply { onShowCustomView(null, null); onHideCustomView() }
        assertTrue(ui.get().isFinishing)
        ui.destroy()
        afterClose()
        assertEquals(listOf(OPENED, START_PLAYBACK, FINISH_PLAYBACK, CLOSED), views.map { it.second })
        // Destroying the host and letting the close run reports CLOSED, clears the flag and
        // dismisses the dialog.
        assertFalse(PromotionImpl.mShowingPromotion.get() || ShadowDialog.getLatestDialog().isShowing)

        val ui2 = open(PromotionWebviewType.NOTICE)
        // The hivepromotion close scheme is claimed, reports GOBACK instead of CLOSED, finishes
        // the host and clears mPromotionDialog.
        assertTrue(SchemeProcessingCallback(Scheme("hivepromotion", "close", "", mapOf(), "hivepromotion://close")))
        afterClose()
        assertEquals(listOf(OPENED, GOBACK), views.drop(4).map { it.second })
        assertTrue(ui2.get().isFinishing && PromotionImpl.mPromotionDialog == null)
        // The open count carries over between shows, so p1 is now at "2".
        assertEquals("2", PromotionDialog.getPidOpenCountString("p1"))
    }

    @Test
    fun bannerOpenAndClickAreLoggedAndTheLinkOpensWithCidAndTid() {
        open(PromotionWebviewType.BANNER)
        // Opening the banner is logged to the server; the test waits until p2's opens counter
        // reaches 1.
        await { banner("p2").optInt("opens").takeIf { it == 1 } }
        dialogView().find(PromotionViewImageBanner::class.java)!!.performClick()
        val link = await { shadowOf(game).nextStartedActivity }
        // cid and tid are added after the link's own query, and the click is counted on the
        // server.
        assertEquals("https://game.example/hero?x=2&cid=p2-1&tid=t-p2", link.dataString)
        assertEquals(1, banner("p2").optInt("clicks"))
        dialogView().find(Button::class.java)!!.performClick()
        afterClose()
        assertEquals(listOf(OPENED, CLOSED), views.map { it.second })

        val info = PromotionView.WebViewInfo(JSONObject("""{"pid":"p2"}"""))
        // The post body carries the pid only for URLs under the configured server; another host
        // gets null.
        assertTrue(PostDataCallback(info, server.url() + "/page")!!.contains("\"pid\":\"p2\""))
        assertNull(PostDataCallback(info, "https://other.example/page"))
    }

    @Test
    fun initializeCachesTheImagesAndWritesThePidOpenCounts() {
        // A stored count of 3 for p2 must survive initialize.
        Property.INSTANCE.setValue("promotion.pid_open_info", """[{"pid":"p2","count":"3"}]""")
        Promotion.initialize()
        val info = await { Property.INSTANCE.getValue("promotion.pid_open_info")?.takeIf { it.contains("p1") } }
        // initialize adds p1 with count "0" ahead of the kept p2 entry.
        assertEquals("""[{"pid":"p1","count":"0"},{"pid":"p2","count":"3"}]""", JSONArray(info).toString())
        // Two non-empty image files are written under cacheDir/promotion.
        assertEquals(2, File(game.cacheDir, "promotion").listFiles()!!.count { it.length() > 0 })
    }

    @Test
    fun bannerInfoGivesTheListOrNetworkAndServerErrors() {
        val got = CopyOnWriteArrayList<Pair<ResultAPI, List<Promotion.PromotionBanner>?>>()
        // Same index trick as show: waits for this call's own result.
        val get = { got.size.let { n -> Promotion.getBannerInfo { r, l -> got.add(r to l) }; await { got.getOrNull(n) } } }
        assertEquals(listOf("p1", "p2"), get().second!!.map { it.pid })
        ConfigurationImpl.appId = ""
        assertEquals(-8, get().first.errorCode)
        ConfigurationImpl.serverUrl = "http://127.0.0.1:1"
        assertEquals(-5, get().first.errorCode)
        // The failure results carry no list.
        assertTrue(got[0].first.isSuccess && got[1].second == null && got[2].second == null)
    }

    @Test
    fun clickLinkGetsCidAndTidOnlyWithATailAndPrefersTheInterworkUrl() {
        // Runs the click callback with the given banner info and server reply, and returns the
        // data of the activity it starts, or null; nextStartedActivity consumes each intent, so
        // each call sees only its own.
        fun click(info: String, reply: String): String? {
            val log = NewsLogClickBanner().apply { response.json = JSONObject(reply) }
            ClickBannerLogCallback(PromotionView.WebViewInfo(JSONObject(info)))(log)
            shadowOf(Looper.getMainLooper()).idle()
            return shadowOf(game).nextStartedActivity?.dataString
        }
        val page = """{"pid":"p","image":"i","link":"https://g.example/e?x=1""""
        // A successful reply without tail opens the link unchanged.
        assertEquals("https://g.example/e?x=1", click("$page}", """{"result_code":200,"id":"7"}"""))
        // With a tail, interwork_url replaces the link, and no cid or tid is appended to it.
        assertEquals("game://open?item=3", click("""$page,"interwork_url":"game://open?item=3"}""", """{"result_code":200,"id":"7","tail":"t7"}"""))
        // A non-200 result_code opens nothing.
        assertNull(click("$page}", """{"result_code":500}"""))
    }
}
