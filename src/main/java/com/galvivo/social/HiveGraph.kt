/*
 * Wraps the social server's endpoints as Kotlin calls. Each method builds a Protocol around one
 * request type, sets its parameters, usually adds a cookies object from getDefaultData, sends it,
 * and hands the caller a ResultAPI with the protocol itself and any parsed data. Server replies
 * become ResultAPI through one shared mapping of core failure and server error code. Two parsers
 * turn profile JSON into SocialHive models. Most methods use the callback form of request, while
 * profileGetUser, profileGetUserEx, getFriends and getInvitations use the form that returns the
 * protocol, the last two on a new thread. Cookie contents come from shared state: a synchronized
 * map of extra entries, plus stored properties, configuration and the current account.
 */
package com.galvivo.social

import android.os.Build
import android.text.TextUtils

import com.galvivo.Configuration
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.auth.AuthImpl
import com.galvivo.auth.AuthKeys
import com.galvivo.authv4.AuthV4Keys
import com.galvivo.base.Android
import com.galvivo.base.Crypto
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveKeys
import com.galvivo.core.Result
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.socialapi.AcaLoginPlayGamesService
import com.galvivo.protocol.socialapi.AcaLoginPlayGamesServiceSet
import com.galvivo.protocol.socialapi.AcaUserQuitRequest
import com.galvivo.protocol.socialapi.DeviceRegistered
import com.galvivo.protocol.socialapi.DeviceUsePgs
import com.galvivo.protocol.socialapi.GuestGenerate
import com.galvivo.protocol.socialapi.GuestKey
import com.galvivo.protocol.socialapi.GuestLogin
import com.galvivo.protocol.socialapi.GuestStatusSaveData
import com.galvivo.protocol.socialapi.ProfileGetUser
import com.galvivo.protocol.socialapi.SocialApi
import com.galvivo.protocol.socialapi.SocialConnect
import com.galvivo.protocol.socialapi.UndefinedRequest
import com.galvivo.protocol.socialapi.UserEx
import com.galvivo.protocol.socialapi.UserMe
import com.galvivo.protocol.socialapi.UserMeEx
import com.galvivo.protocol.socialapi.UserMeNotification
import com.galvivo.protocol.socialapi.UserModify
import com.galvivo.protocol.socialapi.Users
import com.galvivo.protocol.socialapi.UsersInfo
import com.galvivo.protocol.socialapi.WallWrite
import com.galvivo.protocol.socialfriendapi.FriendsAll
import com.galvivo.protocol.socialfriendapi.FriendsAllEx
import com.galvivo.protocol.socialfriendapi.FriendsFacebookRequest
import com.galvivo.protocol.socialfriendapi.FriendsInGame
import com.galvivo.protocol.socialfriendapi.FriendsInGameEx
import com.galvivo.protocol.socialfriendapi.FriendsInvite
import com.galvivo.protocol.socialfriendapi.FriendsOutGame
import com.galvivo.protocol.socialfriendapi.FriendsOutGameEx
import com.galvivo.protocol.socialfriendapi.FriendsReceiveList
import com.galvivo.protocol.socialfriendapi.FriendsRejectRequest
import com.galvivo.protocol.socialfriendapi.FriendsRequest
import com.galvivo.protocol.socialfriendapi.MessageNotiCount
import com.galvivo.protocol.socialfriendapi.MessageWrite
import com.galvivo.protocol.socialfriendapi.SocialFriendApi
import com.galvivo.protocol.socialotherapi.SaveDataDelete
import com.galvivo.protocol.socialotherapi.SaveDataDownload
import com.galvivo.protocol.socialotherapi.SaveDataUpload
import com.galvivo.protocol.socialotherapi.SocialOtherApi
import com.galvivo.protocol.socialotherapi.UploadImage
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.userengagement.appendQueryParameters

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object HiveGraph {
    /**
     * Extra cookie entries that getDefaultData copies first into each map it builds, so a fixed
     * key it sets later with the same name replaces them; addDefaultData and removeDefaultData
     * change this map while holding the object's lock.
     */
    var additionalDefaultData: HashMap<String, String> = HashMap()
    val PEPPERMINT_QPYOU_COOKIE_URL = ".social-cookie.example"

    /**
     * Shared mapping from a core transport result and a server error code to ResultAPI. A failed
     * core result wins whatever the code is, and yields -5 with the core message. Otherwise 0 is
     * success, and 1101, 1201 and 1300 yield -8 with a fixed message that replaces the server's
     * text. Any other code also yields -8 but keeps the server message; for example 4000 with
     * message "bad" gives ResultAPI(-8, SocialHIVEResponseFail, "bad").
     */
    private inline fun toResultAPI(
            coreResult: Result, responseCode: Int, responseMsg: String?): ResultAPI {
        if (coreResult.isFailure)
            return ResultAPI(
                    -5, ResultAPI.Code.SocialHIVEResponseFail, coreResult.message)

        var restCode: Int
        val resultCode: ResultAPI.Code
        var resultMsg: String? = responseMsg
        when (responseCode) {
            0 -> {
                restCode = 0
                resultCode = ResultAPI.Code.Success
            }
            1101 -> {
                restCode = -8
                resultMsg = "hive-DB ERROR Failed"
                resultCode = ResultAPI.Code.SocialHIVEResponseFail
            }
            1201 -> {
                restCode = -8
                resultMsg = "hive-Server ERROR failed"
                resultCode = ResultAPI.Code.SocialHIVEResponseFail
            }
            1300 -> {
                restCode = -8
                resultMsg = "hive-Authorization Failed"
                resultCode = ResultAPI.Code.SocialHIVEResponseFail
            }
            // 2300 keeps restCode 0, the same number as success, so only the Code value RefundUser
            // tells the two apart.
            2300 -> {
                restCode = 0
                resultCode = ResultAPI.Code.RefundUser
            }
            else -> {
                restCode = -8
                resultCode = ResultAPI.Code.SocialHIVEResponseFail
            }
        }
        return ResultAPI(restCode, resultCode, resultMsg)
    }

    /**
     * The three response extensions below feed each API family's result, errorCode and errorMsg
     * into the same mapping, so the social, friend and other families report errors alike.
     */
    fun SocialApi.SocialApiResponse.toResultAPI(): ResultAPI =
            toResultAPI(result, errorCode, errorMsg)

    fun SocialOtherApi.SocialOtherApiResponse.toResultAPI(): ResultAPI =
            toResultAPI(result, errorCode, errorMsg)

    fun SocialFriendApi.SocialFriendApiResponse.toResultAPI(): ResultAPI =
            toResultAPI(result, errorCode, errorMsg)

    /**
     * Builds a ProfileHive from one user object. uid, identifier and assnet become an empty string
     * when absent, while the other text fields stay null. testAccount is true for any non-zero
     * is_test_account, so 1 or 2 both mark a test account and a missing key gives false.
     */
    internal inline fun JSONObject.toProfileHive(): SocialHive.ProfileHive {
        return SocialHive.ProfileHive().apply {
            uid = optString("uid")
            identifier = optString("id")
            userName = optString("name", null)
            email = optString("email", null)
            facebookId = optString("fbid", null)
            profileImageUrl = optString("picture", null)
            country = optString("country", null)
            birthday = optString("birthday", null)
            gender = optString("gender", null)
            comment = optString("comment", null)
            testAccount = optInt("is_test_account") != 0
            cached = optBoolean("cached")
            assnet = optString("assnet")
            // gameFriend is assigned only when the key is present; an absent key leaves the
            // model's own default, which getFriends then fills from the friend type.
            if (has("game_friend")) {
                gameFriend = optBoolean("game_friend")
            }
            // The first true flag in this order decides the route, so an object with both
            // is_facebook and is_game true becomes FACEBOOK; with none true it is DEFAULT.
            relationRoute = when {
                optBoolean("is_hive") -> SocialHive.HiveRelationRoute.HIVE
                optBoolean("is_facebook") -> SocialHive.HiveRelationRoute.FACEBOOK
                optBoolean("is_game") -> SocialHive.HiveRelationRoute.GAME
                optBoolean("is_contact") -> SocialHive.HiveRelationRoute.CONTACT
                else -> SocialHive.HiveRelationRoute.DEFAULT
            }
        }
    }

    /**
     * Builds a ProfileGetUser from one object; every field falls back to null when its key is
     * absent, including idp_index, which is read as a string.
     */
    private inline fun JSONObject.toProfileGetUser(): SocialHive.ProfileGetUser {
        return SocialHive.ProfileGetUser().apply {
            playerId = optString("player_id", null)
            userId = optString("user_id", null)
            publisherId = optString("publisher_id", null)
            idpIndex = optString("idp_index", null)
            profileName = optString("profile_name", null)
            defaultImg = optString("default_img", null)
            profileImg = optString("profile_img", null)
            imageType = optString("image_type", null)
            status = optString("status", null)
            adddate = optString("adddate", null)
            moddate = optString("moddate", null)
            idpId = optString("idp_id", null)
        }
    }

    /**
     * Sends the DeviceUsePgs request with the vid type, the app id, a stored retry count and
     * cookies, then reports the reply's numeric code along with the mapped result.
     */
    fun deviceUsePgs(callback: (ResultAPI, DeviceUsePgs, Boolean, Int) -> Unit) {
        val protocol = Protocol {
            DeviceUsePgs()
        }
        // The stored value defaults to "0"; a stored value that is not a decimal integer makes
        // toInt throw here, before any request is sent.
        val retry = Property.INSTANCE.getValue(SocialKeys.RETRY_PGS, "0").toInt()
        protocol.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
        protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        protocol.setParam(HiveKeys.KEY_retrypgs, retry)
        // If building the cookies object throws, the error is only printed and the request still
        // goes out without a cookies parameter; the same guard recurs in most methods below.
        try {
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        protocol.request { deviceUsePgs ->
            deviceUsePgs.response.run {
                // A missing data object and a missing code both end as -802: with no data the safe
                // call yields null and the elvis below substitutes -802. isOldDevice is true only
                // for code 0, so code 5 gives false.
                val code = data?.optInt(HiveKeys.KEY_CODE, -802)
                val isOldDevice = (code == 0)
                callback(toResultAPI(), deviceUsePgs, isOldDevice, code ?: -802)
            }
        }
    }

    /**
     * Fetches the signed-in user's own profile; when the reply has no data object, the callback
     * still gets an empty ProfileHive rather than null.
     */
    fun userMe(callback: (ResultAPI, UserMe, SocialHive.ProfileHive) -> Unit) {
        val protocol = Protocol {
            UserMe()
        }
        protocol.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
        try {
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        protocol.request { userMe ->
            userMe.response.run {
                callback(toResultAPI(), userMe,
                        data?.toProfileHive() ?: SocialHive.ProfileHive())
            }
        }
    }

    /**
     * Same flow as userMe against UserMeEx, but without the vid type parameter.
     */
    fun userMeEx(callback: (ResultAPI, UserMeEx, SocialHive.ProfileHive) -> Unit) {
        val protocol = Protocol {
            UserMeEx()
        }
        try {
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        protocol.request { userMeEx ->
            userMeEx.response.run {
                callback(toResultAPI(), userMeEx,
                        data?.toProfileHive() ?: SocialHive.ProfileHive())
            }
        }
    }

    /**
     * Sends UserEx to a caller-chosen subPath. When jsonData is given, its guest_uid and did are
     * forwarded, each as an empty string if the key is missing. As in userMe, the callback profile
     * is never null.
     */
    fun userEx(subPath: String, jsonData: JSONObject?, callback: (ResultAPI, UserEx, SocialHive.ProfileHive) -> Unit) {
        val protocol = Protocol {
            UserEx()
        }
        // The subPath goes on the request object held by the Protocol, not into the parameters.
        protocol.protocol.subPath = subPath

        try {
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
            jsonData?.let {
                protocol.setParam(HiveKeys.KEY_guest_uid, jsonData.optString("guest_uid"))
                protocol.setParam(HiveKeys.KEY_did, jsonData.optString("did"))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        protocol.request { userEx ->
            userEx.response.run {
                callback(toResultAPI(), userEx,
                        data?.toProfileHive() ?: SocialHive.ProfileHive())
            }
        }
    }

    /**
     * Looks up several users by uid. Reply entries that are not objects are skipped, so the list
     * can be shorter than uidList, and an absent dataList gives an empty list.
     */
    fun users(uidList: Collection<String>, callback: (ResultAPI, Users, ArrayList<SocialHive.ProfileHive>) -> Unit) {
        val protocol = Protocol {
            Users()
        }
        try {
            protocol.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
            // JSONArray copies the collection in its iteration order; an empty collection sends
            // [].
            protocol.setParam(HiveKeys.KEY_uid_list, JSONArray(uidList))
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        protocol.request { users ->
            users.response.run {
                callback(toResultAPI(), users, ArrayList<SocialHive.ProfileHive>().apply {
                    dataList?.let {
                        for (i in 0 until it.length())
                            it.optJSONObject(i)?.let { data ->
                                add(data.toProfileHive())
                            }
                    }
                })
            }
        }
    }

    /**
     * Same as users against UsersInfo, without the vid type parameter.
     */
    fun usersInfo(uidList: Collection<String>, callback: (ResultAPI, UsersInfo, ArrayList<SocialHive.ProfileHive>) -> Unit) {
        val protocol = Protocol {
            UsersInfo()
        }
        try {
            protocol.setParam(HiveKeys.KEY_uid_list, JSONArray(uidList))
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        protocol.request { usersInfo ->
            usersInfo.response.run {
                callback(toResultAPI(), usersInfo, ArrayList<SocialHive.ProfileHive>().apply {
                    dataList?.let {
                        for (i in 0 until it.length())
                            it.optJSONObject(i)?.let { data ->
                                add(data.toProfileHive())
                            }
                    }
                })
            }
        }
    }

    /**
     * Looks up profiles with user_id as a JSON array. Unlike the methods above, it uses the
     * request() form that returns the protocol, and the callback then runs on the calling thread
     * with entries parsed from dataListJsonArray.
     */
    fun profileGetUser(uidList: Collection<String>, callback: (ResultAPI, ProfileGetUser, ArrayList<SocialHive.ProfileGetUser>) -> Unit) {
        val protocol = Protocol {
            ProfileGetUser()
        }

        try {
            protocol.setParam("user_id", JSONArray(uidList))
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request().let { user ->
            user.response.run {
                callback(toResultAPI(), user, ArrayList<SocialHive.ProfileGetUser>().apply {
                    dataListJsonArray?.let {
                        for (i in 0 until it.length())
                            it.optJSONObject(i)?.let { data ->
                                add(data.toProfileGetUser())
                            }

                    }
                })
            }
        }
    }

    /**
     * Variant of profileGetUser whose callback gets the raw server resultCode instead of a mapped
     * ResultAPI. It logs parameter errors through LoggerImpl rather than printing them.
     */
    fun profileGetUserEx(uidList: Collection<String?>, callback: (Int, ProfileGetUser, ArrayList<SocialHive.ProfileGetUser>) -> Unit) {
        val protocol = Protocol {
            ProfileGetUser()
        }

        try {
            // A single uid is sent as a plain value and two or more as an array: ["a"] sends
            // user_id "a", while ["a","b"] sends the array. An empty collection takes the array
            // branch and sends [].
            if (uidList.size == 1) {
                val joArry = JSONArray(uidList)
                protocol.setParam("user_id", joArry.get(0))
            } else {
                protocol.setParam("user_id", JSONArray(uidList))
            }

            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            LoggerImpl.w("profileGetUserEx, JSONException : ${e}")
        } catch (e: Exception) {
            LoggerImpl.w("profileGetUserEx, Exception : ${e}")
        }

        protocol.request().let { user ->
            user.response.run {
                val list: ArrayList<SocialHive.ProfileGetUser> = ArrayList<SocialHive.ProfileGetUser>().apply {
                    dataListJsonArray?.let {
                        for (i in 0 until it.length())
                            it.optJSONObject(i)?.let { data ->
                                add(data.toProfileGetUser())
                            }
                    }
                }
                // resultCode is passed without the toResultAPI mapping, so the caller has to
                // interpret server codes such as 2300 or 1300 itself.
                callback(this.resultCode, user, list)
            }
        }
    }

    /**
     * Uploads save data as its data and hash fields plus cookies; the reply is only mapped to
     * ResultAPI, and nothing in it is parsed here.
     */
    @Deprecated("")
    fun uploadSaveData(uploadSaveDataParam: SocialHive.UploadSaveDataParam, callback: (ResultAPI, SaveDataUpload) -> Unit) {
        val protocol = Protocol {
            SaveDataUpload()
        }
        try {
            protocol.setParam("data", uploadSaveDataParam.data)
            protocol.setParam("hash", uploadSaveDataParam.hash)
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request { saveDataUpload ->
            saveDataUpload.response.run {
                callback(toResultAPI(), saveDataUpload)
            }
        }
    }

    @Deprecated("")
    fun downloadSaveData(callback: (ResultAPI, SaveDataDownload) -> Unit) {
        val protocol = Protocol {
            SaveDataDownload()
        }
        try {
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request { saveDataDownload ->
            saveDataDownload.response.run {
                callback(toResultAPI(), saveDataDownload)
            }
        }
    }

    @Deprecated("")
    fun deleteSaveData(callback: (ResultAPI, SaveDataDelete) -> Unit) {
        val protocol = Protocol {
            SaveDataDelete()
        }
        try {
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request { saveDataDelete ->
            saveDataDelete.response.run {
                callback(toResultAPI(), saveDataDelete)
            }
        }
    }

    /**
     * Sends the param's image value under the key image, plus cookies, and reports the mapped
     * result.
     */
    fun uploadImage(uploadImageParam: SocialHive.UploadImageParam, callback: (ResultAPI, UploadImage) -> Unit) {
        val protocol = Protocol {
            UploadImage()
        }
        try {
            protocol.setParam("image", uploadImageParam.image)
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request { uploadImage ->
            uploadImage.response.run {
                callback(toResultAPI(), uploadImage)
            }
        }
    }

    @Deprecated("")
    fun wallWrite(wallWriteParam: SocialHive.WallWriteParam, callback: (ResultAPI, WallWrite) -> Unit) {
        val protocol = Protocol {
            WallWrite()
        }
        try {
            protocol.setParam("text", wallWriteParam.text)
            protocol.setParam("picture", wallWriteParam.picture)
            protocol.setParam("video_link", wallWriteParam.videoLink)
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request { wallWrite ->
            wallWrite.response.run {
                callback(toResultAPI(), wallWrite)
            }
        }
    }

    /**
     * Sends FriendsRejectRequest with the param's uid and cookies; the callback gets only the
     * mapped result and the protocol.
     */
    fun rejectRequest(friendsRejectRequestParam: SocialHive.FriendsRejectRequestParam, callback: (ResultAPI, FriendsRejectRequest) -> Unit) {
        val protocol = Protocol {
            FriendsRejectRequest()
        }
        try {
            protocol.setParam("uid", friendsRejectRequestParam.uid)
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request { friendsRejectRequest ->
            friendsRejectRequest.response.run {
                callback(toResultAPI(), friendsRejectRequest)
            }
        }
    }

    /**
     * Sends friend_uid and show_status from the param, plus cookies.
     */
    fun friendsRequest(friendsRequestParam: SocialHive.FriendsRequestParam, callback: (ResultAPI, FriendsRequest) -> Unit) {
        val protocol = Protocol {
            FriendsRequest()
        }
        try {
            protocol.setParam("friend_uid", friendsRequestParam.friendUid)
            protocol.setParam("show_status", friendsRequestParam.showStatus)
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request { friendsRequest ->
            friendsRequest.response.run {
                callback(toResultAPI(), friendsRequest)
            }
        }
    }

    /**
     * Forwards the param's token, facebookAppId (under the key appid), service and type, plus
     * cookies.
     */
    fun friendsFacebookRequest(friendsFacebookRequestParam: SocialHive.FriendsFacebookRequestParam, callback: (ResultAPI, FriendsFacebookRequest) -> Unit) {
        val protocol = Protocol {
            FriendsFacebookRequest()
        }
        try {
            protocol.setParam("token", friendsFacebookRequestParam.token)
            protocol.setParam("appid", friendsFacebookRequestParam.facebookAppId)
            protocol.setParam("service", friendsFacebookRequestParam.service)
            protocol.setParam("type", friendsFacebookRequestParam.type)
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request { friendsFacebookRequest ->
            friendsFacebookRequest.response.run {
                callback(toResultAPI(), friendsFacebookRequest)
            }
        }
    }

    /**
     * Sends the param's count plus cookies; the received list is not parsed here and stays on the
     * returned protocol.
     */
    fun friendsReceiveList(friendsReceiveListParam: SocialHive.FriendsReceiveListParam, callback: (ResultAPI, FriendsReceiveList) -> Unit) {
        val protocol = Protocol {
            FriendsReceiveList()
        }
        try {
            protocol.setParam("count", friendsReceiveListParam.count)
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request { friendsReceiveList ->
            friendsReceiveList.response.run {
                callback(toResultAPI(), friendsReceiveList)
            }
        }
    }

    @Deprecated("")
    fun guestStatusSaveData(guestStatusSaveDataParam: SocialHive.GuestStatusSaveDataParam, callback: (ResultAPI, GuestStatusSaveData) -> Unit) {
        val protocol = Protocol {
            GuestStatusSaveData()
        }
        try {
            protocol.setParam("uid", guestStatusSaveDataParam.uid)
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request { guestStatusSaveData ->
            guestStatusSaveData.response.run {
                callback(toResultAPI(), guestStatusSaveData)
            }
        }
    }

    /**
     * Sends only cookies; the notification content, if any, is left on the returned protocol.
     */
    fun userMeNotification(callback: (ResultAPI, UserMeNotification) -> Unit) {
        val protocol = Protocol {
            UserMeNotification()
        }
        try {
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request { userMeNotification ->
            userMeNotification.response.run {
                callback(toResultAPI(), userMeNotification)
            }
        }
    }

    /**
     * Sends the new comment with the vid type. Both are set outside the try, so only the cookies
     * step is guarded.
     */
    fun userModify(comment: String, callback: (ResultAPI, UserModify) -> Unit) {
        val protocol = Protocol {
            UserModify()
        }
        protocol.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
        protocol.setParam(HiveKeys.KEY_comment, comment)
        try {
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        protocol.request { userModify ->
            userModify.response.run {
                callback(toResultAPI(), userModify)
            }
        }
    }

    /**
     * Requests a guest key without cookies. guest_uid is added only when the argument is
     * non-empty, so "" sends no guest_uid at all. The reply is read from guestKeyResponse rather
     * than response.
     */
    fun requestGuestKey(guestUid: String, callback: (ResultAPI, GuestKey) -> Unit) {
        val protocol = Protocol {
            GuestKey()
        }

        if (!TextUtils.isEmpty(guestUid))
            protocol.setParam("guest_uid", guestUid)

        protocol.request { guestKey ->
            guestKey.guestKeyResponse.run {
                callback(toResultAPI(), guestKey)
            }
        }
    }

    /**
     * Sends GuestGenerate as requestType 1 with an empty subPath, and sets the caller's public key
     * on the request object. The signature and the device and configuration values go in as
     * parameters, and no cookies are attached.
     */
    fun requestGuestGenerate(guestGenerateParam: SocialHive.GuestGenerateParam, callback: (ResultAPI, GuestGenerate) -> Unit) {
        val protocol = Protocol {
            GuestGenerate()
        }

        val guestGenerate = protocol.protocol
        guestGenerate.requestType = 1
        guestGenerate.subPath = ""
        guestGenerate.publicKey = guestGenerateParam.publicKey
        protocol.setParam("signature", guestGenerateParam.signature)
        protocol.setParam("appid", ConfigurationImpl.peppermintInitAppId)
        protocol.setParam("did", AuthImpl.DID)
        protocol.setParam("native_version", ConfigurationImpl.peppermintNativeVersion)
        protocol.setParam("hive_country", ConfigurationImpl.hiveCountry)
        // expire_time is whole seconds from integer division of the current time in milliseconds,
        // so 5999 ms gives "5".
        protocol.setParam("expire_time", (System.currentTimeMillis()/1000).toString())

        protocol.request { generated ->
            generated.response.run {
                callback(toResultAPI(), generated)
            }
        }
    }

    /**
     * Same request shape as requestGuestGenerate, plus guest_uid from the param.
     */
    fun requestGuestLogin(guestLoginParam: SocialHive.GuestLoginParam, callback: (ResultAPI, GuestLogin) -> Unit) {
        val protocol = Protocol {
            GuestLogin()
        }

        val guestLogin = protocol.protocol
        guestLogin.requestType = 1
        guestLogin.subPath = ""
        guestLogin.publicKey = guestLoginParam.publicKey
        protocol.setParam("signature", guestLoginParam.signature)
        protocol.setParam("appid", ConfigurationImpl.peppermintInitAppId)
        protocol.setParam("did", AuthImpl.DID)
        protocol.setParam("native_version", ConfigurationImpl.peppermintNativeVersion)
        protocol.setParam("hive_country", ConfigurationImpl.hiveCountry)
        protocol.setParam("expire_time", (System.currentTimeMillis()/1000).toString())

        protocol.setParam("guest_uid", guestLoginParam.guestUid)
        // peppermintCurrentUid is set before the request is sent, so it holds this guest uid even
        // if the login fails.
        AuthImpl.peppermintCurrentUid = guestLoginParam.guestUid

        protocol.request { loggedIn ->
            loggedIn.response.run {
                callback(toResultAPI(), loggedIn)
            }
        }
    }

    /**
     * Forwards every key of jsonData as a parameter of the same name with its raw value. A null
     * jsonData sends the request with no parameters, and no cookies are added.
     */
    fun requestSocialConnect(jsonData: JSONObject?, callback: (ResultAPI, SocialConnect) -> Unit) {
        val protocol = Protocol {
            SocialConnect()
        }

        jsonData?.let {
            for (key in jsonData.keys()) {
                // The cast expects the iterator's keys to be strings, as org.json object keys are.
                val keyString: String = key as String
                protocol.setParam(keyString, jsonData.opt(keyString))
            }
        }

        protocol.request { socialConnect ->
            socialConnect.response.run {
                callback(toResultAPI(), socialConnect)
            }
        }
    }

    /**
     * Sends the app id, plus the did and uid of the current account, with cookies. The did here
     * comes from the account, while the cookie map reads did from stored properties.
     */
    fun requestUserDelete(callback: (ResultAPI, AcaUserQuitRequest) -> Unit) {
        val protocol = Protocol {
            AcaUserQuitRequest()
        }

        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.peppermintInitAppId)
            protocol.setParam(HiveKeys.KEY_did, HiveLifecycle.account.did)
            protocol.setParam(HiveKeys.KEY_uid, HiveLifecycle.account.uid)
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request { userQuit ->
            userQuit.response.run {
                callback(toResultAPI(), userQuit)
            }
        }
    }

    /**
     * Sends only cookies and reports the mapped result.
     */
    fun requestDeviceRegistered(callback: (ResultAPI, DeviceRegistered) -> Unit) {
        val protocol = Protocol {
            DeviceRegistered()
        }

        try {
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request { deviceRegistered ->
            deviceRegistered.response.run {
                callback(toResultAPI(), deviceRegistered)
            }
        }
    }

    /**
     * Same key-by-key forwarding as requestSocialConnect, for AcaLoginPlayGamesService, also
     * without cookies.
     */
    fun requestAcaLoginPlayGamesService(jsonData: JSONObject?, callback: (ResultAPI, AcaLoginPlayGamesService) -> Unit) {
        val protocol = Protocol {
            AcaLoginPlayGamesService()
        }

        jsonData?.let {
            for (key in jsonData.keys()) {
                val keyString: String = key as String
                protocol.setParam(keyString, jsonData.opt(keyString))
            }
        }

        protocol.request { playGamesLogin ->
            playGamesLogin.response.run {
                callback(toResultAPI(), playGamesLogin)
            }
        }
    }

    /**
     * Same key-by-key forwarding as requestSocialConnect, for AcaLoginPlayGamesServiceSet, also
     * without cookies.
     */
    fun requestAcaLoginPlayGamesServiceSet(jsonData: JSONObject?, callback: (ResultAPI, AcaLoginPlayGamesServiceSet) -> Unit) {
        val protocol = Protocol {
            AcaLoginPlayGamesServiceSet()
        }

        jsonData?.let {
            for (key in jsonData.keys()) {
                val keyString: String = key as String
                protocol.setParam(keyString, jsonData.opt(keyString))
            }
        }

        protocol.request { playGamesLoginSet ->
            playGamesLoginSet.response.run {
                callback(toResultAPI(), playGamesLoginSet)
            }
        }
    }

    /**
     * Sends requestType 2 to a caller-supplied subPath with no parameters or cookies; the result
     * is mapped from undefinedResponse.
     */
    fun requestUndefinedRequest(subPath: String, callback: (ResultAPI, UndefinedRequest) -> Unit) {
        val protocol = Protocol {
            UndefinedRequest()
        }

        val undefinedRequest = protocol.protocol
        undefinedRequest.requestType = 2
        undefinedRequest.subPath = subPath

        protocol.request { requested ->
            requested.undefinedResponse.run {
                callback(toResultAPI(), requested)
            }
        }
    }

    /**
     * Reads three counters from the reply into a SocialBadge: notification goes to
     * receiveNotification, invite to receiveCount and receiveFriends to receiveFriend. The badge
     * is built whether or not the result is a success.
     */
    fun messageNotiCount(callback: (ResultAPI, MessageNotiCount, SocialHive.SocialBadge) -> Unit) {
        val protocol = Protocol {
            MessageNotiCount()
        }
        protocol.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
        try {
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        protocol.request { messageNotiCount ->
            messageNotiCount.response.run {
                val code = toResultAPI()
                callback(code, messageNotiCount, SocialHive.SocialBadge().apply {
                    receiveNotification = notification
                    receiveCount = invite
                    receiveFriend = receiveFriends
                })
            }
        }
    }

    /**
     * Loads one friend list on a new thread and calls back on that thread, not the caller's.
     * ALL_GAME, IN_GAME and OUT_GAME each pick a plain or Ex endpoint by isV2Request, with the
     * same vid type and cookies, while INVITED ignores isV2Request. Every branch assigns resultAPI
     * and friendsJSONArray, which the parsing below reads.
     */
    fun getFriends(isV2Request: Boolean, friendType: SocialHive.FriendType, getFriendsParam: SocialHive.GetFriendsParam?, callback: (ResultAPI, ArrayList<SocialHive.ProfileHive>) -> Unit) {
        Thread(Runnable {
            var resultAPI: ResultAPI
            var friendsJSONArray: JSONArray?
            var protocol: Protocol<*>
            val profileHiveArray: ArrayList<SocialHive.ProfileHive> = arrayListOf()
            when (friendType) {
                SocialHive.FriendType.ALL_GAME -> {
                    if (!isV2Request) {
                        protocol = Protocol {
                            FriendsAll()
                        }
                        protocol.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
                        try {
                            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        // request() returns the protocol with its reply filled in, so the result
                        // and array are read right here on the worker thread.
                        protocol.request().run {
                            response.run {
                                resultAPI = toResultAPI()
                                friendsJSONArray = friendJsonArray
                            }
                        }
                    } else {
                        protocol = Protocol {
                            FriendsAllEx()
                        }
                        protocol.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
                        try {
                            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        protocol.request().run {
                            response.run {
                                resultAPI = toResultAPI()
                                friendsJSONArray = friendJsonArray
                            }
                        }
                    }
                }
                SocialHive.FriendType.IN_GAME -> {
                    if (!isV2Request) {
                        protocol = Protocol {
                            FriendsInGame()
                        }
                        protocol.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
                        try {
                            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        protocol.request().run {
                            response.run {
                                resultAPI = toResultAPI()
                                friendsJSONArray = friendJsonArray
                            }
                        }
                    } else {
                        protocol = Protocol {
                            FriendsInGameEx()
                        }
                        protocol.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
                        try {
                            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        protocol.request().run {
                            response.run {
                                resultAPI = toResultAPI()
                                friendsJSONArray = friendJsonArray
                            }
                        }
                    }
                }
                SocialHive.FriendType.OUT_GAME -> {
                    if (!isV2Request) {
                        protocol = Protocol {
                            FriendsOutGame()
                        }
                        protocol.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
                        try {
                            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        protocol.request().run {
                            response.run {
                                resultAPI = toResultAPI()
                                friendsJSONArray = friendJsonArray
                            }
                        }
                    } else {
                        protocol = Protocol {
                            FriendsOutGameEx()
                        }
                        protocol.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
                        try {
                            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        protocol.request().run {
                            response.run {
                                resultAPI = toResultAPI()
                                friendsJSONArray = friendJsonArray
                            }
                        }
                    }
                }
                SocialHive.FriendType.INVITED -> {
                    protocol = Protocol {
                        FriendsInvite()
                    }
                    // limit goes out only when getFriendsParam is given. A negative limit becomes
                    // 50, while 0 or more is sent as is, so -1 sends 50 and 0 sends 0.
                    getFriendsParam?.let {
                        if (0 > getFriendsParam.limit)
                            protocol.setParam("limit", 50)
                        else
                            protocol.setParam("limit", getFriendsParam.limit)
                    }
                    protocol.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
                    try {
                        protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    protocol.request().run {
                        response.run {
                            resultAPI = toResultAPI()
                            friendsJSONArray = friendJsonArray
                        }
                    }
                }
            }
            // Each reply object becomes a ProfileHive, and entries that are not objects are
            // skipped. A null array yields an empty list alongside the mapped result.
            var l: Int
            var hive: SocialHive.ProfileHive
            var bInGame: Boolean
            friendsJSONArray?.run {
                l = this.length()
                for (i in 0 until l) {
                    this.optJSONObject(i)?.let {
                        // The fallback is true only for IN_GAME, so an OUT_GAME entry without
                        // game_friend ends with gameFriend false.
                        bInGame = (friendType == SocialHive.FriendType.IN_GAME)
                        hive = it.toProfileHive()
                        // Keep the server's game_friend flag when present
                        hive.gameFriend ?: run {
                            hive.gameFriend = bInGame
                        }
                        profileHiveArray.add(hive)
                    }
                }
            }
            callback(resultAPI, profileHiveArray)
        }).start()
    }

    /**
     * Fetches invitations on a new thread like getFriends, but returns the reply's
     * contentJSONObject unparsed, null included. limit is sent only when greater than 0, so 0 or a
     * negative value omits it, unlike getFriends, where a negative limit becomes 50. No vid type
     * is set.
     */
    fun getInvitations(getFriendsParam: SocialHive.GetFriendsParam?, callback: (ResultAPI, JSONObject?) -> Unit) {
        Thread(Runnable {
            var resultAPI: ResultAPI
            var resultJSON: JSONObject?
            var protocol: Protocol<*>
            val contentJSON: JSONObject? = JSONObject()
            protocol = Protocol {
                FriendsInvite()
            }
            getFriendsParam?.let {
                if (getFriendsParam.limit > 0)
                    protocol.setParam("limit", getFriendsParam.limit)
            }
            try {
                protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // The callback runs inside the reply scope on the worker thread, right after the
            // result is mapped.
            protocol.request().run {
                response.run {
                    resultAPI = toResultAPI()
                    resultJSON = contentJSONObject
                    callback(resultAPI, resultJSON)
                }
            }
        }).start()
    }

    /**
     * Sends one message to messageContent.uid. The target, text, picture, thumbnail, push flag and
     * isInvite are set outside the try. appendQueryParameters runs after every parameter, cookies
     * included, has been set.
     */
    fun messageWrite(messageContent: SocialHive.MessageContent, isInvite: Boolean, callback: (ResultAPI, MessageWrite) -> Unit) {
        val protocol = Protocol {
            MessageWrite()
        }
        protocol.retryNetwork = false // message write는 네트워크 재시도없음.
        protocol.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
        protocol.setParam(HiveKeys.KEY_uid, messageContent.uid)
        protocol.setParam(HiveKeys.KEY_text, messageContent.message)
        protocol.setParam(HiveKeys.KEY_picture, messageContent.imageUrl)
        protocol.setParam(HiveKeys.KEY_thumbnail, messageContent.thumbnailUrl)
        protocol.setParam(HiveKeys.KEY_push, messageContent.usePush)
        protocol.setParam(HiveKeys.KEY_invite, isInvite)
        try {
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        protocol.appendQueryParameters(protocol)
        protocol.request { messageWrite ->
            messageWrite.response.run {
                callback(toResultAPI(), messageWrite)
            }
        }
    }

    /**
     * Joins the MD5 hash of enKey, the MD5 hash of plainText and the AES output of plainText under
     * enKey, in that order; when encryption returns null, only the two hashes are joined. Both
     * strings are encoded as UTF-8 first, and any exception from the Crypto calls reaches the
     * caller.
     */
    @Throws(Exception::class)
    fun encodeHashAES(enKey: String, plainText: String): String {
        var cipherValue: String

        val hash1 = Crypto.createHash(com.galvivo.core.Crypto.HashType.MD5, enKey.toByteArray(charset("UTF-8")))
        val plainSrc = Crypto.createHash(com.galvivo.core.Crypto.HashType.MD5, plainText.toByteArray(charset("UTF-8")))
        val cipher = Crypto.encryptAES(com.galvivo.core.Crypto.HashType.MD5, enKey, plainText.toByteArray(charset("UTF-8")), 2)
        if (cipher != null)
            cipherValue = hash1 + plainSrc + String(cipher)
        else
            cipherValue = hash1 + plainSrc
        return cipherValue
    }

    /**
     * Adds or replaces one extra cookie entry, ignoring a null key. Together with
     * removeDefaultData and getDefaultData it holds the HiveGraph monitor, so a map built through
     * getDefaultData never sees a half-done change made through these methods.
     */
    @Synchronized
    fun addDefaultData(key: String?, value: String) {
        key?.let {
            additionalDefaultData.put(key, value)
        }
    }

    /**
     * Drops one extra entry; a null key or an absent key changes nothing.
     */
    @Synchronized
    fun removeDefaultData(key: String?) {
        key?.let {
            additionalDefaultData.remove(key)
        }
    }

    /**
     * Default data sent as cookies with Peppermint requests.
     *
     * @return Map<String, String>
     */
    @Synchronized
    fun getDefaultData(): Map<String, String> {
        // Copies the extra entries first, so a fixed key set after them replaces an extra entry of
        // the same name: addDefaultData("platform", "x") still yields "android".
        val dataMap = HashMap<String, String>(additionalDefaultData).apply {
            put("peppermint_version", ConfigurationImpl.peppermintNativeVersion)
            // appid falls back to Configuration.getAppId() when the init app id is null or empty.
            put("appid", ConfigurationImpl.peppermintInitAppId.takeIf { !TextUtils.isEmpty(it) } ?: Configuration.getAppId())
            put("device", Android.deviceModel ?: "")
            put("platform", "android")
            put("os_version", Build.VERSION.RELEASE)
            // did prefers the AuthKeys value, and uses the AuthV4Keys value, or "", only when the
            // first is null.
            val did = Property.INSTANCE.getValue(AuthKeys.DID) ?: Property.INSTANCE.getValue(AuthV4Keys.DID, "")
            put("did", did)
            put("enable_cookie", "no")
            // The two peppermint entries are included only when stored and not blank, so a stored
            // "  " adds nothing.
            Property.INSTANCE.getValue(SocialKeys.PEPPERMINT)?.let {
                if (!it.isBlank())
                    put("peppermint", it)
            }
            Property.INSTANCE.getValue(SocialKeys.PEPPERMINT_GUEST)?.let {
                if (!it.isBlank())
                    put("peppermint_guest", it)
            }
        }

        // One millisecond timestamp, as decimal text, is the key for all three encodings in this
        // call.
        val key = System.currentTimeMillis().toString()
        val androidId = Android.androidId
        val adverivId = Android.advertisingId
        // The two try blocks are independent. If either hub_ck3 or hub_ck4 fails, neither is
        // added, yet android_id is still tried. A missing id is encoded as the text "null".
        try {
            val hubCK3 = encodeHashAES(key, androidId ?: "null")
            val hubCK4 = encodeHashAES(key, adverivId ?: "null")
            dataMap.put("hub_ck3", hubCK3)
            dataMap.put("hub_ck4", hubCK4)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        try {
            val hubCK5 = encodeHashAES(key, androidId ?: "null")
            dataMap.put("android_id", hubCK5)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // vid_type and vid come from the current account and are added last, so they override
        // extra entries with those names; null values leave the keys out.
        HiveLifecycle.account.run {
            vidType?.let {
                dataMap.put("vid_type", it)
            }
            vid?.let {
                dataMap.put("vid", it)
            }
        }
        LoggerImpl.dL("androidId=$androidId")

        // The returned map is a fresh copy on each call, so callers may change it without touching
        // additionalDefaultData.
        return dataMap
    }
}
