package com.galvivo.protocol.adultconfirm

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import com.galvivo.protocol.UrlManager

/** Asks whether the player must confirm being an adult: "Y" with an auth_url, or "N". */
class AdultCheck : ProtocolRequest() {
    override val path get() = UrlManager.AdultConfirm.check
    override val response = AdultCheckResponse()

    class AdultCheckResponse : ProtocolResponse() {
        val isSuccess get() = result.isSuccess
        val adultConfirmResult: String? get() = json.optString("result", null)
        val adultConfirmResultMsg: String? get() = json.optString("msg", null)
        val contentJSONObject get() = json
    }
}
