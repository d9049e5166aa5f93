package com.galvivo.protocol.logincenter

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import com.galvivo.protocol.UrlManager

/** A request of the login center; [name] is its path under UrlManager.LoginCenter.api. */
abstract class LoginCenter(private val name: String) : ProtocolRequest() {
    override val path get() = UrlManager.LoginCenter.api + name
    override val response = LoginCenterResponse()

    open class LoginCenterResponse : ProtocolResponse() {
        fun isSuccess() = result.isSuccess && errorCode == 0
        val vidList: List<String> get() = data?.optJSONArray("vid_list")
                ?.let { list -> List(list.length()) { list.optString(it) } } ?: emptyList()
    }
}

/** Signs the player in: data holds uid, vid, vid_type, access_token and did. */
class Login : LoginCenter("login")
/** The vid of each uid of "uid_list", in order, in vidList. */
class GetVid : LoginCenter("getvid")
