package com.galvivo.protocol.socialotherapi

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import com.galvivo.protocol.UrlManager

/** A request of the save data and image API; [name] is its path under UrlManager.SocialOtherApi.api. */
abstract class SocialOtherApi(private val name: String) : ProtocolRequest() {
    override val path get() = UrlManager.SocialOtherApi.api + name
    override val response = SocialOtherApiResponse()

    open class SocialOtherApiResponse : ProtocolResponse()
}

class SaveDataUpload : SocialOtherApi("savedata/upload")
class SaveDataDownload : SocialOtherApi("savedata/download")
class SaveDataDelete : SocialOtherApi("savedata/delete")
class UploadImage : SocialOtherApi("image/upload")
