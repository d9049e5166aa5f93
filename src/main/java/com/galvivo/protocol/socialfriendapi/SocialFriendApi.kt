/*
 * Declares the friend and message requests. Each appends its name to the friend prefix. All share
 * one response type, which reads the friend list and the counters from the reply's "data" object.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

/** A request of the friend API; [name] is its path under UrlManager.SocialFriendApi.api. */
abstract class SocialFriendApi(private val name: String) : ProtocolRequest() {
    override val path get() = UrlManager.SocialFriendApi.api + name
    override val response = SocialFriendApiResponse()

    open class SocialFriendApiResponse : ProtocolResponse() {
        // The reply's "data" object, null when absent or not an object.
        val contentJSONObject get() = data
        // Null when there is no data or no "friend" array.
        val friendJsonArray: JSONArray? get() = data?.optJSONArray("friend")
        // 0 when data is missing; optInt also gives 0 for a missing or non-numeric key, so an
        // error reply reads the same as no notifications.
        val notification get() = data?.optInt("notification") ?: 0
        val invite get() = data?.optInt("invite") ?: 0
        val receiveFriends get() = data?.optInt("receive_friends") ?: 0
    }
}

class FriendsAll : SocialFriendApi("friends/all")
class FriendsAllEx : SocialFriendApi("friends/all/ex")
class FriendsInGame : SocialFriendApi("friends/ingame")
class FriendsInGameEx : SocialFriendApi("friends/ingame/ex")
class FriendsOutGame : SocialFriendApi("friends/outgame")
class FriendsOutGameEx : SocialFriendApi("friends/outgame/ex")
class FriendsInvite : SocialFriendApi("friends/invite")
class FriendsRequest : SocialFriendApi("friends/request")
class FriendsRejectRequest : SocialFriendApi("friends/reject")
class FriendsFacebookRequest : SocialFriendApi("friends/facebook")
class FriendsReceiveList : SocialFriendApi("friends/receive")
class MessageWrite : SocialFriendApi("message/write")
class MessageNotiCount : SocialFriendApi("message/count")
