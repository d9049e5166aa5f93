package com.galvivo.social

import androidx.collection.ArrayMap
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.SocialHive.ProfileHive
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.protocol.socialapi.UsersInfo
import com.galvivo.standalone.HiveLifecycle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StandInServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The profile and friend jobs against the stand-in server, then the paging rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class SocialProfilesTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer.start(0)
        ConfigurationImpl.serverUrl = server.url()
        HiveLifecycle.account.vid = "v1001"
        HiveLifecycle.account.vidType = "v1"
    }

    @After
    fun tearDown() = server.stop()

    /** Runs [call] with a listener and waits for what reaches it. */
    private fun await(call: (SocialHive.ProfileListener) -> Unit): Pair<ResultAPI, ArrayList<ProfileHive>?> {
        var got: Pair<ResultAPI, ArrayList<ProfileHive>?>? = null
        val latch = CountDownLatch(1)
        call { r, list -> got = r to list; latch.countDown() }
        latch.await(10, TimeUnit.SECONDS)
        return got!!
    }

    private fun names(list: List<ProfileHive>?) = list!!.map { "${it.uid}:${it.vid}:${it.userName}" }

    @Test
    fun profilesAndFriends() {
        val me = await { SocialHive.getMyProfile(it) }
        assertEquals(listOf("1001:null:Ann"), names(me.second))
        assertEquals("Ben", await { SocialHive.getUserProfile("1002", it) }.second!![0].userName)

        val friends = await { SocialHive.getFriends(SocialHive.FriendType.ALL_GAME, null, it) }
        assertEquals(listOf("1002:v1002:Ben", "1003:v1003:Cid"), names(friends.second))
        assertEquals("v1003", HiveUserCache.getProfile("1003")!!.vid)

        // v1002 is known from the friends; v9 is not, so it comes back vid-only.
        assertEquals(listOf("1002:v1002:Ben", "null:v9:null"), names(await { SocialHive.getProfiles(listOf("v1002", "v9"), it) }.second))
        assertEquals(listOf("1004:null:Dee"), names(await { SocialHive.getProfilesWithUidList(listOf("1004"), it) }.second))
        // Cid comes again without a vid; the cache keeps v1003 from the friends.
        await { SocialHive.getProfilesWithUidList(listOf("1003"), it) }
        assertEquals(listOf("1003:v1003:Cid"), names(await { SocialHive.getProfiles(listOf("v1003"), it) }.second))
    }

    @Test
    fun pagedUidList() {
        val ids = Array(301) { "$it" }
        assertEquals(listOf(300, 1, 0), (0..2).map { SocialHiveImpl.getPagedUidList(ids, it, 300).size })
        assertEquals("300", SocialHiveImpl.getPagedUidList(ids, 1, 300)[0])
    }

    /** n uids: "0".."n-2" and [known] last (ArrayMap orders keys by hash; short numbers hash lower). */
    private fun map(n: Int, known: String) = ArrayMap<String, String>().apply {
        for (i in 0 until n - 1) put("$i", "v$i")
        put(known, "v$known")
    }

    private fun profiles(map: ArrayMap<String, String>) = ArrayList(map.keys.map { ProfileHive().apply { uid = it } })

    @Test
    fun usersInfoPagesAndVidOnlyProfiles() {
        // 301 uids: the known one sits on the second page of 300.
        val uids = map(301, "1002")
        val got = await { UsersInfoCallback(it, uids, ArrayList(uids.values)).invoke(ResultAPI(), UsersInfo(), profiles(uids)) }
        assertEquals("1002:v1002:Ben", names(got.second)[0])
        assertEquals(301, got.second!!.size)
        assertNull(got.second!![300].uid)
        assertEquals("v299", got.second!![300].vid)
    }

    @Test
    fun uidListPages() {
        // 601 uids: the known one sits on the third page.
        val uids = map(601, "1003")
        val got = await { UidListUsersInfoCallback(it, uids, ArrayList(uids.keys)).invoke(ResultAPI(), UsersInfo(), profiles(uids)) }
        assertEquals(listOf("1003:null:Cid"), names(got.second))
    }

    @Test
    fun usersInfoCountMismatch() {
        val uids = map(2, "1002")
        val got = await { UsersInfoCallback(it, uids, ArrayList(uids.values)).invoke(ResultAPI(), UsersInfo(), profiles(uids).apply { removeAt(0) }) }
        assertEquals(-1, got.first.errorCode)
        assertNull(got.second)
    }
}
