/*
 * Runs HiveGraph's network jobs against the local StandInServer under Robolectric, then checks the
 * pure rules those jobs rest on: response-code mapping, profile parsing, default request data and
 * the invited-list limit. Each test starts a server on a free port, points
 * ConfigurationImpl.serverUrl at it and signs in through the process-wide HiveLifecycle.account,
 * which every request reads. Most jobs call back on a worker thread, so await blocks on a latch
 * until the callback fires. profileGetUser and profileGetUserEx are read straight after the call,
 * so the test relies on them calling back before they return. Tests that act as several users call
 * signIn again between jobs.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code
import com.galvivo.SocialHive
import com.galvivo.SocialHive.FriendType
import com.galvivo.SocialHive.HiveRelationRoute
import com.galvivo.auth.AuthImpl
import com.galvivo.base.Android
import com.galvivo.base.Crypto
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Result
import com.galvivo.protocol.ProtocolResponse
import com.galvivo.protocol.socialapi.SocialApi
import com.galvivo.protocol.socialfriendapi.SocialFriendApi
import com.galvivo.protocol.socialotherapi.SocialOtherApi
import com.galvivo.social.HiveGraph.toProfileHive
import com.galvivo.social.HiveGraph.toResultAPI
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StandInServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** HiveGraph's jobs against the stand-in server, signed in as Ann (uid 1001, vid v1001), then the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class HiveGraphTest {
    /**
     * Built anew for each test in setUp, hence lateinit.
     */
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        // Port 0 lets the server pick a free port; url() then reports the real address, so
        // serverUrl is taken from it rather than from a fixed string.
        server = StandInServer.start(0)
        ConfigurationImpl.serverUrl = server.url()
        // signIn sets only vid and vidType; uid stays null, as tearDown leaves it, until a test
        // sets it itself, as accountGuestAndDevice does before deleting the user.
        signIn("v1001")
    }

    @After
    fun tearDown() {
        server.stop()
        // The account object outlives the test, so vid, vidType and uid are cleared to keep one
        // test's identity out of the next.
        HiveLifecycle.account.run { vid = null; vidType = null; uid = null }
    }

    /**
     * vidType is always "v1" here; only the vid changes between users.
     */
    private fun signIn(vid: String?) = HiveLifecycle.account.run { this.vid = vid; vidType = "v1" }

    /** Waits for a callback that comes on a worker thread. */
    private fun <T> await(call: ((T) -> Unit) -> Unit): T {
        // A count of one matches a job calling back once; a later callback would count down a
        // latch already at zero and change nothing.
        val latch = CountDownLatch(1)
        var got: T? = null
        // got is written on the worker thread and read only after the latch opens, which orders
        // the write before the read.
        call { got = it; latch.countDown() }
        // Asserting the await makes a callback that never comes fail after 10 seconds instead of
        // hanging the run.
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        // got!! fails if the callback delivered null as its value.
        return got!!
    }

    /**
     * v2 picks which list format getFriends asks for; a null param leaves the limit to getFriends'
     * own default.
     */
    private fun friends(v2: Boolean, type: FriendType, param: SocialHive.GetFriendsParam? = null) =
            await<Pair<ResultAPI, List<SocialHive.ProfileHive>>> { done -> HiveGraph.getFriends(v2, type, param) { r, l -> done(r to l) } }

    @Test
    fun profiles() {
        val me = await { done -> HiveGraph.userMe { r, _, p -> done(r to p) } }
        assertTrue(me.first.isSuccess)
        assertEquals("Ann", me.second.userName)
        assertEquals("1001", await { done -> HiveGraph.userMeEx { _, _, p -> done(p) } }.uid)
        assertEquals("Cid", await { done -> HiveGraph.userEx("1003", null) { _, _, p -> done(p) } }.userName)
        // users and usersInfo give profiles in the order of the requested uids, as the name lists
        // show.
        assertEquals(listOf("Ben", "Dee"), await { done -> HiveGraph.users(listOf("1002", "1004")) { _, _, l -> done(l.map { it.userName }) } })
        assertEquals(listOf("Ben"), await { done -> HiveGraph.usersInfo(listOf("1002")) { _, _, l -> done(l.map { it.userName }) } })
        var got: List<String?> = emptyList()
        // The callback is not awaited: got is asserted right after, so a reply that came later
        // would leave it empty and fail.
        HiveGraph.profileGetUser(listOf("1002", "1003")) { r, _, l -> assertTrue(r.isSuccess); got = l.map { it.playerId } }
        assertEquals(listOf("v1002", "v1003"), got)
        // profileGetUserEx reports a plain Int code instead of a ResultAPI; 0 is the success value
        // here.
        HiveGraph.profileGetUserEx(listOf("1004")) { code, _, l -> assertEquals(0, code); got = l.map { it.profileName } }
        assertEquals(listOf("Dee"), got)
    }

    @Test
    fun friendsByTypeAndRequests() {
        val all = friends(false, FriendType.ALL_GAME).second
        assertEquals(listOf("1002", "1003"), all.map { it.uid })
        // The routes come from the is_* flags of each friend; the order of those flags is pinned
        // down in toProfileHiveFieldsAndRelationRoute.
        assertEquals(listOf(HiveRelationRoute.FACEBOOK, HiveRelationRoute.HIVE), all.map { it.relationRoute })
        // v1 lists carry no game_friend: it follows the list type; v2 lists carry the server's flag.
        assertEquals(listOf(false, false), all.map { it.gameFriend })
        assertEquals(listOf(true, false), friends(true, FriendType.ALL_GAME).second.map { it.gameFriend })
        // Both formats must agree on the filtered types; for v1, gameFriend is true for IN_GAME
        // and false for OUT_GAME whatever the server sent.
        for (v2 in listOf(false, true)) {
            assertEquals(listOf("1002" to true), friends(v2, FriendType.IN_GAME).second.map { it.uid to it.gameFriend })
            assertEquals(listOf("1003" to false), friends(v2, FriendType.OUT_GAME).second.map { it.uid to it.gameFriend })
            assertEquals(listOf("1004"), friends(v2, FriendType.INVITED).second.map { it.uid })
        }
        // With a null param getInvitations hands back the raw response JSON, whose friend array
        // holds the invited user 1004.
        val invitations = await { done -> HiveGraph.getInvitations(null) { r, j -> done(r to j) } }
        assertTrue(invitations.first.isSuccess)
        assertEquals("Dee", invitations.second!!.getJSONArray("friend").getJSONObject(0).getString("name"))

        // uid 1001 sends a request to 1004; the server keeps it so that 1004 can read it next.
        assertTrue(await { done -> HiveGraph.friendsRequest(SocialHive.FriendsRequestParam("1004", "Y")) { r, _ -> done(r) } }.isSuccess)
        // Switching the account makes the following jobs run as 1004, the receiver of the request
        // just sent.
        signIn("v1004")
        val received = await { done -> HiveGraph.friendsReceiveList(SocialHive.FriendsReceiveListParam(5)) { _, l -> done(l.response.friendJsonArray) } }
        assertEquals("1001", received!!.getJSONObject(0).getString("uid"))
        // 1004 rejects the pending request from 1001; the test stays signed in as 1004 for the
        // Facebook request that follows.
        assertTrue(await { done -> HiveGraph.rejectRequest(SocialHive.FriendsRejectRequestParam("1001")) { r, _ -> done(r) } }.isSuccess)
        assertTrue(await { done -> HiveGraph.friendsFacebookRequest(SocialHive.FriendsFacebookRequestParam("tok", "fbapp", "fb", "add")) { r, _ -> done(r) } }.isSuccess)
    }

    @Test
    fun messages() {
        // The message is written as 1002 to 1001, then read back as 1001, so each step needs its
        // own sign-in.
        signIn("v1002")
        assertTrue(await { done -> HiveGraph.messageWrite(SocialHive.MessageContent("1001", "hi"), true) { r, _ -> done(r) } }.isSuccess)
        signIn("v1001")
        val badge = await { done -> HiveGraph.messageNotiCount { r, _, b -> assertTrue(r.isSuccess); done(b) } }
        // One unread message from a friend raises each of the three badge counts to 1.
        badge.run { assertEquals(listOf(1, 1, 1), listOf(receiveNotification, receiveCount, receiveFriend)) }
        val notification = await { done -> HiveGraph.userMeNotification { _, n -> done(n.response.data!!) } }
        assertEquals("hi", notification.getJSONArray("messages").getJSONObject(0).getString("text"))
    }

    @Test
    fun accountGuestAndDevice() {
        assertTrue(await { done -> HiveGraph.userModify("new comment") { r, _ -> done(r) } }.isSuccess)
        // userModify changes what userMe returns, so the comment is read back through a second
        // request.
        assertEquals("new comment", await { done -> HiveGraph.userMe { _, _, p -> done(p) } }.comment)

        assertTrue(await { done -> HiveGraph.requestGuestKey("") { _, k -> done(k.guestKeyResponse.data!!) } }.getString("guest_key").isNotEmpty())
        // The guest_uid from generate feeds the login call, which answers with vid "g" plus that
        // uid.
        val guestUid = await { done -> HiveGraph.requestGuestGenerate(SocialHive.GuestGenerateParam("pk", "sig")) { _, g -> done(g.response.data!!) } }.getString("guest_uid")
        assertEquals("g$guestUid", await { done -> HiveGraph.requestGuestLogin(SocialHive.GuestLoginParam("pk", "sig", guestUid)) { _, g -> done(g.response.data!!) } }.getString("vid"))
        // Guest login also stores the guest uid in AuthImpl.peppermintCurrentUid as a side effect.
        assertEquals(guestUid, AuthImpl.peppermintCurrentUid)

        val connect = JSONObject().put("uid", "1001").put("provider", "google")
        assertTrue(await { done -> HiveGraph.requestSocialConnect(connect) { r, _ -> done(r) } }.isSuccess)
        assertTrue(await { done -> HiveGraph.requestAcaLoginPlayGamesServiceSet(JSONObject().put("uid", "1001").put("player_id", "pg1")) { r, _ -> done(r) } }.isSuccess)
        // After player id pg1 is set for uid 1001, a Play Games login with pg1 resolves to vid
        // v1001.
        assertEquals("v1001", await { done -> HiveGraph.requestAcaLoginPlayGamesService(JSONObject().put("player_id", "pg1")) { _, p -> done(p.response.data!!) } }.getString("vid"))

        // The same call gives (false, 1) the first time and (true, 0) the second, so state left by
        // the first call or by requestDeviceRegistered carries into the second.
        val pgs = { await { done -> HiveGraph.deviceUsePgs { _, _, old, code -> done(old to code) } } }
        assertEquals(false to 1, pgs())
        assertFalse(await { done -> HiveGraph.requestDeviceRegistered { _, d -> done(d.response.data!!.getBoolean("registered")) } })
        assertEquals(true to 0, pgs())

        assertEquals("Inquiry", await { done -> HiveGraph.requestUndefinedRequest("inquiry") { _, u -> done(u.undefinedResponse.data!!) } }.getString("title"))

        // requestUserDelete needs the uid, which signIn never sets.
        HiveLifecycle.account.uid = "1001"
        assertTrue(await { done -> HiveGraph.requestUserDelete { r, _ -> done(r) } }.isSuccess)
        // Once the user is deleted the server refuses userMe with code 1300, mapped to the message
        // from the toResultAPI table below.
        assertEquals("hive-Authorization Failed", await { done -> HiveGraph.userMe { r, _, _ -> done(r) } }.message)
    }

    @Test
    fun saveDataWallAndImage() {
        // The save-data calls share server state: upload, then status reports has_data, download
        // returns the uploaded string, and delete ends the run.
        assertTrue(await { done -> HiveGraph.uploadSaveData(SocialHive.UploadSaveDataParam("level=3", "h1")) { r, _ -> done(r) } }.isSuccess)
        assertTrue(await { done -> HiveGraph.guestStatusSaveData(SocialHive.GuestStatusSaveDataParam("1001")) { _, s -> done(s.response.data!!) } }.getBoolean("has_data"))
        assertEquals("level=3", await { done -> HiveGraph.downloadSaveData { _, d -> done(d.response.data!!) } }.getString("data"))
        assertTrue(await { done -> HiveGraph.deleteSaveData { r, _ -> done(r) } }.isSuccess)

        // The first wall post on a fresh server gets wall_id 1.
        assertEquals(1, await { done -> HiveGraph.wallWrite(SocialHive.WallWriteParam("gg", null, null)) { _, w -> done(w.response.data!!) } }.getInt("wall_id"))
        // The returned image url lies under the server's own address, since each test starts a new
        // server.
        assertTrue(await { done -> HiveGraph.uploadImage(SocialHive.UploadImageParam("aGk=")) { _, i -> done(i.response.data!!) } }.getString("url").startsWith(server.url()))
    }

    @Test
    fun defaultDataAndEncodeHashAES() {
        HiveGraph.addDefaultData("extra", "1")
        HiveGraph.addDefaultData("platform", "ios")
        HiveGraph.addDefaultData(null, "ignored")
        val data = HiveGraph.getDefaultData()
        // platform stays "android" although "ios" was added, so built-in keys win over added ones;
        // the null key was dropped; vid and vid_type come from the signed-in account.
        assertEquals(listOf("1", "android", "v1001", "v1", "no"), listOf("extra", "platform", "vid", "vid_type", "enable_cookie").map { data[it] })
        val md5 = { s: String -> Crypto.createHash(com.galvivo.core.Crypto.HashType.MD5, s.toByteArray()) }
        // Characters 32 to 63 of hub_ck3 and android_id hold the MD5 hex of the Android id, or of
        // the text "null" when there is none; the first 32 characters are not checked.
        for (key in listOf("hub_ck3", "android_id")) assertEquals(md5(Android.androidId ?: "null"), data[key]!!.substring(32, 64))
        assertTrue(data.containsKey("hub_ck4"))
        // The default data is shared, so both added keys are removed to keep them out of later
        // tests.
        HiveGraph.removeDefaultData("extra")
        HiveGraph.removeDefaultData("platform")
        assertFalse(HiveGraph.getDefaultData().containsKey("extra"))

        // For key "k" and input "p" the first 64 hex characters are fixed; whatever follows them
        // is checked only for being there.
        val hash = HiveGraph.encodeHashAES("k", "p")
        assertEquals("8ce4b16b22b58894aa86c421e8759df3" + "83878c91171338902e0fe0fb97a8c47a", hash.substring(0, 64))
        assertTrue(hash.length > 64)
    }

    /**
     * reply fills in any ProtocolResponse by hand, so toResultAPI can be tested with no server;
     * the default Result() counts as a transport success.
     */
    private fun <R : ProtocolResponse> R.reply(code: Int, transport: Result = Result()) = apply {
        json = JSONObject().put("error_code", code).put("error_msg", "server says")
        result = transport
    }

    @Test
    fun toResultAPIMapsServerCodesAndCoreFailure() {
        // Server code to (errorCode, code, message): 0 and 2300 keep errorCode 0 and the server's
        // message, 1101, 1201 and 1300 get -8 with a fixed message, and an unknown code such as
        // 777 gets -8 with the server's message.
        val cases = listOf(
                0 to Triple(0, Code.Success, "server says"),
                1101 to Triple(-8, Code.SocialHIVEResponseFail, "hive-DB ERROR Failed"),
                1201 to Triple(-8, Code.SocialHIVEResponseFail, "hive-Server ERROR failed"),
                1300 to Triple(-8, Code.SocialHIVEResponseFail, "hive-Authorization Failed"),
                2300 to Triple(0, Code.RefundUser, "server says"),
                777 to Triple(-8, Code.SocialHIVEResponseFail, "server says"))
        for ((code, expected) in cases) {
            val r = SocialApi.SocialApiResponse().reply(code).toResultAPI()
            assertEquals(expected, Triple(r.errorCode, r.code, r.message))
        }
        // A transport failure outweighs server code 0: errorCode -5 with the transport's message.
        val core = SocialApi.SocialApiResponse().reply(0, Result(-1, "down")).toResultAPI()
        assertEquals(Triple(-5, Code.SocialHIVEResponseFail, "down"), Triple(core.errorCode, core.code, core.message))
        // The friend and other response types map codes the same way as SocialApiResponse.
        assertEquals(Code.RefundUser, SocialFriendApi.SocialFriendApiResponse().reply(2300).toResultAPI().code)
        assertEquals("hive-DB ERROR Failed", SocialOtherApi.SocialOtherApiResponse().reply(1101).toResultAPI().message)
    }

    @Test
    fun toProfileHiveFieldsAndRelationRoute() {
        // A missing uid or assnet becomes "", a missing comment stays null, and is_test_account 2
        // counts as true.
        val p = JSONObject().put("name", "Eve").put("fbid", "fb1").put("is_test_account", 2).put("cached", true).toProfileHive()
        assertEquals(listOf("", "Eve", "fb1", null, ""), listOf(p.uid, p.userName, p.facebookId, p.comment, p.assnet))
        assertTrue(p.testAccount && p.cached)
        // gameFriend is null when game_friend is absent, and false only when the JSON says false.
        assertNull(p.gameFriend)
        assertEquals(false, JSONObject().put("game_friend", false).toProfileHive().gameFriend)
        fun route(vararg flags: String) = JSONObject().apply { flags.forEach { put(it, true) } }.toProfileHive().relationRoute
        // When several flags are set the route follows the order HIVE, FACEBOOK, GAME, CONTACT,
        // with DEFAULT when none is set.
        assertEquals(HiveRelationRoute.HIVE, route("is_contact", "is_game", "is_facebook", "is_hive"))
        assertEquals(HiveRelationRoute.FACEBOOK, route("is_contact", "is_game", "is_facebook"))
        assertEquals(HiveRelationRoute.GAME, route("is_contact", "is_game"))
        assertEquals(HiveRelationRoute.CONTACT, route("is_contact"))
        assertEquals(HiveRelationRoute.DEFAULT, route())
    }

    @Test
    fun invitedLimitRule() {
        // A negative limit becomes 50, zero is sent as is; getInvitations sends only a positive limit.
        assertEquals(1, friends(false, FriendType.INVITED, SocialHive.GetFriendsParam(-1)).second.size)
        // A limit of 0 reaches the server, which then returns no invited friends.
        assertEquals(0, friends(false, FriendType.INVITED, SocialHive.GetFriendsParam(0)).second.size)
        // getInvitations leaves out a limit of 0, so the server's own default returns the single
        // invited friend.
        assertEquals(1, await<Int> { done -> HiveGraph.getInvitations(SocialHive.GetFriendsParam(0)) { _, j -> done(j!!.getJSONArray("friend").length()) } })
    }
}
