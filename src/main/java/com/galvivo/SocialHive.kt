/*
 * Public social hub API made of listener interfaces, enums, plain data holders and thin functions.
 * Each function passes its arguments unchanged to SocialHiveImpl, which does the work and answers
 * the listener. setDialogClear instead writes SocialHiveImpl.isClear, which is state shared by the
 * dialogs opened after it. The holders have only mutable properties, which start as null, zero,
 * false or DEFAULT and are not checked, so callers fill in what a request needs.
 */
package com.galvivo

import com.galvivo.social.SocialHiveImpl
import org.json.JSONObject

/**
 * Public API of the social hub: web dialogs, the auth and logout hubs, profiles and friends.
 */
object SocialHive {

    /**
     * Answers a dialog with its result only; ShowHiveDialogDataListener also passes JSON, which
     * may be null.
     */
    fun interface ShowHiveDialogListener {
        fun onShowHiveDialog(result: ResultAPI)
    }

    fun interface ShowHiveDialogDataListener {
        fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?)
    }

    /**
     * The listener of the auth and logout hubs; resultJson is nullable.
     */
    fun interface ShowPeppermintDialogListener {
        fun onPeppermintDialog(result: ResultAPI, resultJson: JSONObject?)
    }

    /**
     * profileList is nullable, so a listener can get null as well as an empty list; Example reads
     * it with ?.map.
     */
    fun interface ProfileListener {
        fun onProfile(result: ResultAPI, profileList: ArrayList<ProfileHive>?)
    }

    /**
     * Each type carries its lower-case name as value.
     */
    enum class HiveDialogType(val value: String) {
        HOME("home"), CHATBOT("chatbot"), INQUIRY("inquiry"), MYINQUIRY("myinquiry")
    }

    enum class FriendType { ALL_GAME, IN_GAME, OUT_GAME, INVITED }

    enum class HiveRelationRoute { DEFAULT, HIVE, FACEBOOK, GAME, CONTACT }

    /**
     * Profile record: every field is writable and starts empty, false or DEFAULT.
     */
    class ProfileHive {
        // The setter gets another JVM name so that setVid below can be called as a method too.
        @set:JvmName("assignVid")
        var vid: String? = null
        var uid: String? = null
        var identifier: String? = null
        var userName: String? = null
        var email: String? = null
        var facebookId: String? = null
        var profileImageUrl: String? = null
        var country: String? = null
        var birthday: String? = null
        var gender: String? = null
        var comment: String? = null
        var testAccount = false
        var cached = false
        var assnet: String? = null
        /**
         * Nullable, unlike testAccount and cached, so it can stay unset instead of false.
         */
        var gameFriend: Boolean? = null
        var relationRoute = HiveRelationRoute.DEFAULT

        fun setVid(vid: String?) {
            this.vid = vid
        }
    }

    /**
     * Player profile record whose values, the dates included, are all kept as strings.
     */
    class ProfileGetUser {
        var playerId: String? = null
        var userId: String? = null
        var publisherId: String? = null
        var idpIndex: String? = null
        var profileName: String? = null
        var defaultImg: String? = null
        var profileImg: String? = null
        var imageType: String? = null
        var status: String? = null
        var adddate: String? = null
        var moddate: String? = null
        var idpId: String? = null
    }

    /**
     * Badge counters, all zero until set.
     */
    class SocialBadge {
        var receiveNotification = 0
        var receiveCount = 0
        var receiveFriend = 0
    }

    /**
     * Message fields; usePush defaults to false.
     */
    class MessageContent(var uid: String? = null, var message: String? = null, var imageUrl: String? = null,
                         var thumbnailUrl: String? = null, var usePush: Boolean = false)

    class UploadSaveDataParam(var data: String? = null, var hash: String? = null)
    class UploadImageParam(var image: String? = null)
    class WallWriteParam(var text: String? = null, var picture: String? = null, var videoLink: String? = null)
    class FriendsRejectRequestParam(var uid: String? = null)
    class FriendsRequestParam(var friendUid: String? = null, var showStatus: String? = null)
    class FriendsFacebookRequestParam(var token: String? = null, var facebookAppId: String? = null,
                                      var service: String? = null, var type: String? = null)
    class FriendsReceiveListParam(var count: Int = 0)
    class GuestStatusSaveDataParam(var uid: String? = null)
    class GuestGenerateParam(var publicKey: String? = null, var signature: String? = null)
    class GuestLoginParam(var publicKey: String? = null, var signature: String? = null, var guestUid: String? = null)
    /**
     * getFriends also accepts null in place of this holder, as Example does.
     */
    class GetFriendsParam(var limit: Int = 0)

    /** Shows the web page of the dialog type; additionalInfo (a JSON text or "") goes to its chatbot. */
    fun showHiveDialog(type: HiveDialogType, additionalInfo: String?, listener: ShowHiveDialogListener) =
        SocialHiveImpl.showHiveDialog(type, additionalInfo, listener)

    /**
     * Opens the same dialogs as showHiveDialog, but its listener also gets JSON data.
     */
    fun showHiveDialogWithData(type: HiveDialogType, additionalInfo: String?, listener: ShowHiveDialogDataListener) =
        SocialHiveImpl.showHiveDialogWithData(type, additionalInfo, listener)

    /**
     * Opens the social dialog at subpath instead of a fixed dialog type.
     */
    fun showHiveSocialDialog(subpath: String, listener: ShowHiveDialogDataListener) =
        SocialHiveImpl.showHiveSocialDialog(subpath, listener)

    /** The guest API dialog and the auth hub's Hive login opened after this sit on a translucent window when isClear is true. */
    fun setDialogClear(isClear: Boolean) {
        // Stays in effect until it is set again, since it is one shared field and not a per-call
        // option.
        SocialHiveImpl.isClear = isClear
    }

    fun showGuestApiDialog(url: String, listener: ShowHiveDialogDataListener) =
        SocialHiveImpl.showGuestApiDialog(url, listener)

    /**
     * type picks the auth hub page; jsonData may be null.
     */
    fun showAuthHub(type: SocialHiveImpl.AuthLoginWebviewType, jsonData: JSONObject?, listener: ShowPeppermintDialogListener) =
        SocialHiveImpl.showAuthHub(type, jsonData, listener)

    fun showLogoutHub(listener: ShowPeppermintDialogListener) = SocialHiveImpl.showLogoutHub(listener)

    fun getMyProfile(listener: ProfileListener) = SocialHiveImpl.getMyProfile(listener)

    fun getUserProfile(uid: String, listener: ProfileListener) = SocialHiveImpl.getUserProfile(uid, listener)

    /**
     * Looks up profiles by vid, whereas getProfilesWithUidList takes uids and getUserProfile takes
     * a single uid.
     */
    fun getProfiles(vidList: List<String>, listener: ProfileListener) = SocialHiveImpl.getProfiles(vidList, listener)

    fun getProfilesWithUidList(uidList: List<String>, listener: ProfileListener) =
        SocialHiveImpl.getProfilesWithUidList(uidList, listener)

    /**
     * getFriendsParam may be null; friendType picks which friends, such as ALL_GAME in Example.
     */
    fun getFriends(friendType: FriendType, getFriendsParam: GetFriendsParam?, listener: ProfileListener) =
        SocialHiveImpl.getFriends(friendType, getFriendsParam, listener)
}
