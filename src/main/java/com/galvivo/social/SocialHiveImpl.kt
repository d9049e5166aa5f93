package com.galvivo.social

import android.content.Intent
import androidx.collection.ArrayMap
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.UrlManager
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

/**
 * Starts the social jobs: dialogs run as lifecycles in HiveUiActivity, profiles and friends go
 * through HiveGraph with their result callbacks.
 */
object SocialHiveImpl {
    /** The guest API dialog and the auth hub's Hive login sit on a translucent window. */
    @Volatile var isClear = false
    /** The account login dialog (auth) sits on a translucent window. */
    @Volatile var authDialogClear = false
    @Volatile var isAuthHubInProgress = false

    enum class AuthLoginWebviewType { PGS, HIVE }

    /** The dialog's answer with the result code added: what the hub listeners get. */
    fun getSocialDialogResultJson(result: ResultAPI, json: JSONObject?): JSONObject =
        (json ?: JSONObject()).put("code", result.errorCode)

    /** Page [page] (from 0) of pageUnit ids; empty past the end. */
    fun getPagedUidList(array: Array<String>, page: Int, pageUnit: Int): ArrayList<String> =
        ArrayList(array.asList().subList(minOf(page * pageUnit, array.size), minOf((page + 1) * pageUnit, array.size)))

    fun getUrlWithSubpath(subpath: String): String = UrlManager.SocialWeb.undefinedRequest + subpath

    private fun launch(lifecycle: OnActivityLifecycle) =
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), Intent(), lifecycle)

    fun showHiveDialog(type: SocialHive.HiveDialogType, additionalInfo: String?, listener: SocialHive.ShowHiveDialogListener) =
        launch(ShowHiveDialogLifecycle(additionalInfo, type, getUrlWithSubpath(type.value), listener))

    fun showHiveDialogWithData(type: SocialHive.HiveDialogType, additionalInfo: String?, listener: SocialHive.ShowHiveDialogDataListener) =
        launch(ShowHiveDialogLifecycle2(additionalInfo, type, getUrlWithSubpath(type.value), listener))

    fun showHiveSocialDialog(subpath: String, listener: SocialHive.ShowHiveDialogDataListener) =
        launch(ShowHiveSocialDialogLifecycle(subpath, listener))

    fun showGuestApiDialog(url: String, listener: SocialHive.ShowHiveDialogDataListener) =
        launch(GuestApiDialogLifecycle(url, listener))

    fun showAuthHub(type: AuthLoginWebviewType, jsonData: JSONObject?, listener: SocialHive.ShowPeppermintDialogListener) {
        if (isAuthHubInProgress) {
            val result = ResultAPI(-1, ResultAPI.Code.AuthInProgress, "auth hub in progress")
            return listener.onPeppermintDialog(result, getSocialDialogResultJson(result, null))
        }
        isAuthHubInProgress = true
        launch(AuthHubLifecycle(type, jsonData, listener))
    }

    fun showLogoutHub(listener: SocialHive.ShowPeppermintDialogListener) = launch(LogoutHubLifecycle(listener))

    fun getMyProfile(listener: SocialHive.ProfileListener) = HiveGraph.userMeEx(MyProfileExResultCallback(listener))

    fun getUserProfile(uid: String, listener: SocialHive.ProfileListener) =
        HiveGraph.userEx(uid, null, UserProfileResultCallback(listener))

    /** Vids are mapped to uids by the profiles cached so far; vids without one end as vid-only profiles. */
    fun getProfiles(vidList: List<String>, listener: SocialHive.ProfileListener) {
        val uidToVidMap = ArrayMap<String, String>()
        vidList.forEach { vid -> HiveUserCache.getUid(vid)?.let { uidToVidMap[it] = vid } }
        HiveGraph.usersInfo(uidToVidMap.keys, UsersInfoCallback(listener, uidToVidMap, ArrayList(vidList)))
    }

    fun getProfilesWithUidList(uidList: List<String>, listener: SocialHive.ProfileListener) {
        val uidToVidMap = ArrayMap<String, String>()
        uidList.forEach { uidToVidMap[it] = HiveUserCache.getProfile(it)?.vid ?: "" }
        HiveGraph.usersInfo(uidList, UidListUsersInfoCallback(listener, uidToVidMap, ArrayList(uidList)))
    }

    fun getFriends(friendType: SocialHive.FriendType, getFriendsParam: SocialHive.GetFriendsParam?, listener: SocialHive.ProfileListener) =
        HiveGraph.getFriends(true, friendType, getFriendsParam, FriendsExResultCallback(listener))
}
