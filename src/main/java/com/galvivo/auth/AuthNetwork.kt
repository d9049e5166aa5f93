package com.galvivo.auth

import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveKeys
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.logincenter.GetVid
import com.galvivo.protocol.logincenter.Login
import com.galvivo.social.SocialKeys
import org.json.JSONArray

object AuthNetwork {
    object LoginCenter {
        /** The login center's login for the uid that the social login stored. */
        fun login(): Protocol<Login> = Protocol<Login>().apply {
            setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            setParam(HiveKeys.KEY_did, AuthImpl.DID)
            setParam(HiveKeys.KEY_uid, Property.INSTANCE.getValue(SocialKeys.UID))
            setParam(HiveKeys.KEY_uid_sessionkey, Property.INSTANCE.getValue(SocialKeys.UID_SESSION_TOKEN))
        }

        /** The vids of the given uids, in their order. */
        fun getVid(uidList: List<String>): Protocol<GetVid> = Protocol<GetVid>().apply {
            setParam("uid_list", JSONArray(uidList))
        }
    }
}
