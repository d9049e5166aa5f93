package com.galvivo.promotion

import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.promotionv2.Init
import org.json.JSONArray
import org.json.JSONObject

internal object PromotionInitCallback : (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {

    override fun invoke(
        response: Init,
        noticeCnt: Int,
        bannerInfoList: ArrayList<PromotionNetwork.WebViewInfo>
    ) {
        // A failed response only logs. The image cache and the stored pid open info are left as
        // they were.
        if (response.response.isFailure) {
            LoggerImpl?.w("[Promotion::initialize] promotion banner detail request failed : ${response.response}")
        } else {
            LoggerImpl?.i("[Promotion::initialize] promotion banner detail success")

            response.response.imageList?.let { imageList ->
                PromotionImpl.loadImageOnDiskCacheAndSendLog(
                    imageList
                )
            }

            response.response.activateCrossPidList?.let { pidList ->
                val pidOpenInfo = JSONArray()

                (0 until pidList.length())
                    .forEach { i ->
                        val pid= pidList.optString(i)

	                    // optString gives an empty string for an absent entry, and such entries
	                    // are skipped.
	                    if(pid.length > 0) {
                            val promotionCount =
                                PromotionDialog.getPidOpenCountString(pid)
                            try {
                                val pidObj = JSONObject()
                                pidObj.put("pid", pid)
                                // A pid with no stored open count is written as "0", so every
                                // listed pid gets a count.
                                pidObj.put("count", promotionCount.ifEmpty { "0" })
                                pidOpenInfo.put(pidObj)
                            } catch (e: Exception) {
                            }
                        }
                    }

                // The whole stored value is replaced on each success. It can be an empty array
                // when no pid qualifies.
                Property.INSTANCE.setValue("promotion.pid_open_info", pidOpenInfo.toString())
                Property.INSTANCE.writeProperties()
            }
        }
    }
}
