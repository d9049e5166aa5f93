/*
 * Turns a banner-info reply into a ResultAPI and hands it to the listener on the main thread, with
 * the banner list only on success. A transport failure gives -5 PromotionNetworkError, a server
 * failure gives -8 PromotionServerResponseError, and both pass a null list.
 */
package com.galvivo.promotion

import android.os.Handler
import android.os.Looper
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.promotionv2.Banner

internal class PromotionBannerInfoCallback(
    private val fApiName: String,
    private val listener: Promotion.PromotionBannerInfoListener?
) : (Banner, ArrayList<Promotion.PromotionBanner>) -> Unit {

    override fun invoke(response: Banner, bannerList: ArrayList<Promotion.PromotionBanner>) {
        // The default ResultAPI stands for success and is kept when neither failure check matches.
        var result : ResultAPI = ResultAPI()

        // The transport result is checked before the server response, so a request that did not
        // complete is reported as a network error.
        if (response.response.result.isFailure) {
            result = ResultAPI(-5, ResultAPI.Code.PromotionNetworkError)

            LoggerImpl.w("[Promotion::banner] request failed : ${response.response.result}")

            Handler(Looper.getMainLooper()).post {
                listener?.let {
                    it.onReceiveInfo(result, null)
                }
            }
        } else if (response.response.isFailure) {
            result = ResultAPI(-8, ResultAPI.Code.PromotionServerResponseError)

            LoggerImpl.w("[Promotion::banner] response failed : ${response.response}")

            Handler(Looper.getMainLooper()).post {
                listener?.let {
                    it.onReceiveInfo(result, null)
                }
            }
        } else {
            LoggerImpl.i("[Promotion::banner] success")

            Handler(Looper.getMainLooper()).post {
                listener?.let {
                    it.onReceiveInfo(result, bannerList)
                }
            }
        }

        // This is logged for every outcome and runs at once, so it can be written before the
        // posted listener call runs.
        LoggerImpl.apiCallbackLog(Promotion.getTAG(), fApiName, result.toString())
    }
}
