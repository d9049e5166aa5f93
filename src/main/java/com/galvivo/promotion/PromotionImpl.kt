package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebChromeClient
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.base.Crypto
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Crypto.HashType
import com.galvivo.core.HiveKeys
import com.galvivo.core.Scheme
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.interfaces.HivePromotion
import com.galvivo.promotion.ui.PromotionView
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.webview.HiveWebView
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean

/** The promotion module: the open dialog's state and what its pages ask for. */
internal object PromotionImpl : HivePromotion {
    val mShowingPromotion = AtomicBoolean(false)
    var mPromotionDialog: PromotionDialog? = null
    var mPromotionDialogListener: PromotionDialog.PromotionDialogListener? = null

    /** A "close" scheme closes the open dialog; any other link goes to the system. */
    fun processPromotionScheme(scheme: Scheme): Boolean {
        LoggerImpl.d("[Promotion] processPromotionScheme : $scheme")
        if (scheme.host == "close") {
            mPromotionDialogListener?.needDialogClosed(ResultAPI(), scheme.url)
            return true
        }
        return runCatching {
            HiveActivity.getRecentActivity().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(scheme.url)))
        }.onFailure { LoggerImpl.w("[Promotion] processPromotionScheme : $it") }.isSuccess
    }

    /** The post data of a page on the SDK's servers; other pages get none (null). */
    fun generatePromotionViewPostData(webViewInfo: PromotionView.WebViewInfo, url: String): String? =
        if (!HiveWebView.isWhitelistDomain(url)) null
        else JSONObject().put(HiveKeys.KEY_appid, ConfigurationImpl.appId).put(HiveKeys.KEY_vid, HiveLifecycle.account.vid)
            .put("pid", webViewInfo.pid).toString()

    /** The image of [url] in the disk cache (cache dir "promotion"), downloaded when missing. */
    fun cacheImage(url: String): File {
        val dir = File(HiveActivity.getRecentActivity().cacheDir, "promotion").apply { mkdirs() }
        val file = File(dir, Crypto.createHash(HashType.MD5, url.toByteArray()))
        if (!file.exists()) runCatching {
            val part = File(dir, file.name + ".part")
            val connection = URL(url).openConnection().apply { connectTimeout = 10000; readTimeout = 10000 }
            connection.getInputStream().use { input -> part.outputStream().use { input.copyTo(it) } }
            part.renameTo(file)
        }.onFailure { LoggerImpl.w("[Promotion] image not cached : $url $it") }
        return file
    }

    fun loadImageOnDiskCacheAndSendLog(imageList: JSONArray) {
        (0 until imageList.length()).map { imageList.optString(it) }.filter { it.isNotEmpty() }.forEach {
            LoggerImpl.d("[Promotion] image $it cached : ${cacheImage(it).exists()}")
        }
    }

    fun convertWebViewInfoList(list: ArrayList<PromotionNetwork.WebViewInfo>) =
        list.map { PromotionView.WebViewInfo(it.json) }

    /** A page's full-screen video is its playback: shown starts it, hidden finishes it. */
    class PromotionWebChromeClient : WebChromeClient() {
        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
            mPromotionDialogListener?.onPlaybackStart(ResultAPI())
        }

        override fun onHideCustomView() {
            mPromotionDialogListener?.onPlaybackFinish(ResultAPI())
        }
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // The promotion starts no activity for a result; this is only logged.
        LoggerImpl.d("[Promotion] onActivityResult $requestCode $resultCode")
    }

    /** Shares [url] by the system's share sheet. */
    override fun showUAShare(title: String, url: String, isPromotionView: Boolean, listener: Promotion.PromotionShareListener?) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, url)
        HiveActivity.getRecentActivity().startActivity(Intent.createChooser(send, title))
        listener?.onPromotionShare(ResultAPI())
    }
}
