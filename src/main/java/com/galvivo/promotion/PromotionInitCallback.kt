/*
 * Handles the init reply for showing a promotion. Failures, an already-showing promotion and an
 * empty list are each reported to the listener as CLOSED. Otherwise it sets the showing flag and
 * launches a HiveUiActivity whose lifecycle hooks build and show a PromotionDialog. It stores that
 * dialog in PromotionImpl together with a DialogCloseListener, which later clears that state and
 * finishes the activity. The companion object is a separate handler for the initialize reply: it
 * caches the reply's images and stores an open count for each cross pid in the properties.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.promotionv2.Init
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONObject

/**
 * bShowAlways goes to the dialog builder's setForced, and promotionWebviewType is handed to
 * DialogCloseListener to choose CLOSED or GOBACK.
 */
internal class PromotionInitCallback(
    private val fApiName: String,
    private val listener: Promotion.PromotionViewListener?,
    private val bShowAlways: Boolean,
    private val promotionWebviewType: Promotion.PromotionWebviewType
): (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {

    /**
     * httpStatusCode is not read here.
     */
    override fun invoke(init: Init, httpStatusCode: Int, webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>) {
        // The checks run in order: transport result, server response, showing flag, then list
        // size. Each early outcome calls the listener once with CLOSED and leaves
        // mShowingPromotion unchanged.
        if(init.response.result.isFailure()) {
            LoggerImpl.w("[Promotion::showPromotion] request failed")
            LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, init.response.result.toString())
            listener?.onPromotionView(ResultAPI(-5, ResultAPI.Code.PromotionNetworkError), Promotion.PromotionViewResultType.CLOSED)
        } else if(init.response.isFailure()) {
            LoggerImpl.w("[Promotion::showPromotion] response failed")
            // Unlike the network error, this result carries the server's result message.
            val errorResult = ResultAPI(-8, ResultAPI.Code.PromotionServerResponseError, init.response.resultMessage)
            LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, errorResult.toString())
            listener?.onPromotionView(errorResult, Promotion.PromotionViewResultType.CLOSED)
        } else {
            LoggerImpl.d("[Promotion::showPromotion] response success")
            // While a promotion is showing, this call is refused with -3 and nothing is launched;
            // DialogCloseListener clears the flag when the dialog closes.
            if(PromotionImpl.mShowingPromotion.get()) {
                val errorResult = ResultAPI(-3, ResultAPI.Code.PromotionAlreadyShowing, "Duplicated Call of : ${fApiName}")
                listener?.onPromotionView(errorResult, Promotion.PromotionViewResultType.CLOSED)
                return
            }

            // An empty list is a success with nothing to show, so the listener gets a default
            // ResultAPI rather than an error code.
            if(webViewInfoList.isEmpty()) {
                LoggerImpl.d("[Promotion::showPromotion] WebViewInfo is null or empty.")
                listener?.onPromotionView(ResultAPI(), Promotion.PromotionViewResultType.CLOSED)
                return
            }

            // The flag is set before the launch so that the check above refuses a second init
            // reply that arrives while the activity is starting.
            PromotionImpl.mShowingPromotion.set(true)

            val intent = Intent().putExtra("hive_ui_activity_child_style", "Promotion")

            HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, object : OnActivityLifecycle() {

                // Assigned in onCreate, and read by onDestroy and onConfigurationChanged, so those
                // hooks depend on onCreate having run first.
                lateinit var dialog : PromotionDialog

                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                    super.onCreate(activity, savedInstanceState)

                    // The close listener is built around this activity so that closing the dialog
                    // finishes it. Storing the listener in PromotionImpl lets onDestroy reach it
                    // later.
                    val dialogListener = DialogCloseListener(activity, fApiName, promotionWebviewType, listener)
                    PromotionImpl.mPromotionDialogListener = dialogListener

                    // The builder receives the converted info list, the forced flag, scheme and
                    // post-data handlers, a web chrome client and the image-banner listener.
                    PromotionImpl.mPromotionDialog =
                        PromotionDialog.Builder(activity, PromotionImpl.convertWebViewInfoList(webViewInfoList), dialogListener)
                            .setForced(bShowAlways)
                            .setSchemeEventFunc (SchemeProcessingCallback)
                            .setGeneratePostDataFunc (PostDataCallback)
                            .setPromotionWebChromeClient(PromotionImpl.PromotionWebChromeClient())
                            .setImageBannerListener(PromotionImageBannerListener())
                            .build()
                    // The local reference keeps the dialog reachable from these hooks after
                    // DialogCloseListener sets mPromotionDialog to null.
                    dialog = PromotionImpl.mPromotionDialog!!
                    dialog.show()
                }

                override fun onDestroy(activity: Activity) {
                    // After a normal close the shared listener is already null and this does
                    // nothing. If the activity is destroyed another way, or after playback finish,
                    // it posts the usual delayed cleanup.
                    PromotionImpl.mPromotionDialogListener?.needDialogClosed(ResultAPI())
                    if(!isCalledFinish()) {
                        dialog.dismiss()
                    }
                    super.onDestroy(activity)
                }

                override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                    PromotionImpl.onActivityResult(activity, requestCode, resultCode, data)
                }

                override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
                    super.onConfigurationChanged(activity, newConfig)
                    // The dialog is told of the configuration change only after the base hook has
                    // run.
                    dialog.onConfigurationChanged()
                }
            })

        }
    }

    /**
     * The companion is itself a handler for the initialize reply; noticeCnt and bannerInfoList are
     * not read.
     */
    companion object : (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {

        override fun invoke(
            response: Init,
            noticeCnt: Int,
            bannerInfoList: ArrayList<PromotionNetwork.WebViewInfo>
        ) {
            // Only the server response is checked here; the transport result is not looked at
            // separately.
            if (response.response.isFailure) {
                LoggerImpl?.w("[Promotion::initialize] promotion banner detail request failed : ${response.response}")
            } else {
                LoggerImpl?.i("[Promotion::initialize] promotion banner detail success")

                // A null image list skips caching and logging.
                response.response.imageList?.let { imageList ->
                    PromotionImpl.loadImageOnDiskCacheAndSendLog(
                        imageList
                    )
                }

                // Each non-empty pid becomes an object with its pid and open count, and an empty
                // count string is stored as "0". For example, pids ["a", ""] with no count saved
                // for "a" give [{"pid":"a","count":"0"}].
                response.response.activateCrossPidList?.let { pidList ->
                    val pidOpenInfo = JSONArray()

                    (0 until pidList.length())
                        .forEach { i ->
                            val pid= pidList.optString(i)

    	                    // Empty entries are skipped, so they never appear in the stored array.
    	                    if(pid.length > 0) {
                                val promotionCount =
                                    PromotionDialog.getPidOpenCountString(pid)
                                // A failure while building one entry drops only that entry; the
                                // loop continues.
                                try {
                                    val pidObj = JSONObject()
                                    pidObj.put("pid", pid)
                                    pidObj.put("count", promotionCount.ifEmpty { "0" })
                                    pidOpenInfo.put(pidObj)
                                } catch (e: Exception) {
                                }
                            }
                        }

                    // The array replaces the stored value and is written out at once. A list with
                    // no usable pids stores "[]".
                    Property.INSTANCE.setValue("promotion.pid_open_info", pidOpenInfo.toString())
                    Property.INSTANCE.writeProperties()
                }
            }
        }
    }
}
