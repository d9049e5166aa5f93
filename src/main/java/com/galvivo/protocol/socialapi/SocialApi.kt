/*
 * Declares the social API requests. Each subclass only fixes a name, which SocialApi appends to
 * the social prefix. All of them share SocialApiResponse, which reads the reply's "data" array and
 * "result_code". A Protocol sends them, and its params and subPath complete the request.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

/** A request of the social API; [name] is its path under UrlManager.SocialApi.api. */
abstract class SocialApi(private val name: String) : ProtocolRequest() {
    override val path get() = UrlManager.SocialApi.api + name
    /**
     * One response object per request; Protocol.request() overwrites its json and result on every
     * send.
     */
    override val response = SocialApiResponse()

    open class SocialApiResponse : ProtocolResponse() {
        // Null when "data" is missing or is an object rather than an array.
        val dataList: JSONArray? get() = json.optJSONArray("data")
        // The same array as dataList.
        val dataListJsonArray get() = dataList
        // -1 when the key is missing, which includes a failed transport, where json is left empty.
        val resultCode get() = json.optInt("result_code", -1)
    }
}

class UserMe : SocialApi("user/me")
class UserMeEx : SocialApi("user/me/ex")
/** The caller's subPath (a uid) follows "user/". */
class UserEx : SocialApi("user/")
class Users : SocialApi("users")
class UsersInfo : SocialApi("users/info")
class ProfileGetUser : SocialApi("profile/get_user")
class UserMeNotification : SocialApi("user/me/notification")
class UserModify : SocialApi("user/modify")
class WallWrite : SocialApi("wall/write")
class GuestStatusSaveData : SocialApi("guest/savedata/status")
class GuestKey : SocialApi("guest/key") {
    /**
     * The same object as response, not a copy.
     */
    val guestKeyResponse get() = response
}
class GuestGenerate : SocialApi("guest/generate")
class GuestLogin : SocialApi("guest/login")
class SocialConnect : SocialApi("social/connect")
class AcaUserQuitRequest : SocialApi("user/delete")
class DeviceRegistered : SocialApi("device/registered")
class DeviceUsePgs : SocialApi("device/pgs")
class AcaLoginPlayGamesService : SocialApi("pgs/login")
class AcaLoginPlayGamesServiceSet : SocialApi("pgs/set")
/** The caller's subPath follows UrlManager.SocialWeb.undefinedRequest. */
class UndefinedRequest : SocialApi("") {
    /**
     * The override replaces the path, so the empty name passed to SocialApi is never used; the URL
     * is social/web/ followed by subPath.
     */
    override val path get() = UrlManager.SocialWeb.undefinedRequest
    val undefinedResponse get() = response
}
