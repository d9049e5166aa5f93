/*
 * A Builder collects the activity, the page list, the listener and optional hooks, and build
 * creates the full-screen dialog, which lays out page 0 at once. Each page shown raises a per-pid
 * open count in the shared Property store and writes it to disk. The dialog does not dismiss
 * itself on Close; it only calls needDialogClosed, and dismissMercury is what closes it and frees
 * the web view.
 */
package com.galvivo.promotion

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.core.Scheme
import com.galvivo.promotion.ui.PromotionView
import com.galvivo.promotion.ui.PromotionViewImageBanner
import com.galvivo.ui.webview.HiveWebView
import com.galvivo.ui.webview.HiveWebViewClient
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shows the promotion pages one at a time: an image banner, or a web page. Close moves to the
 * next page and, after the last, asks the listener to close; a forced promotion ignores back.
 */
internal class PromotionDialog private constructor(private val builder: Builder) :
    Dialog(builder.activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    interface PromotionDialogListener {
        fun needDialogClosed(result: ResultAPI, scheme: String)
        fun needDialogClosed(result: ResultAPI)
        fun onDialogShow()
        fun onPlaybackStart(result: ResultAPI)
        fun onPlaybackFinish(result: ResultAPI)
    }

    /**
     * Each setter returns the builder for chaining; hooks left unset stay null and showPage skips
     * them.
     */
    class Builder(
        internal val activity: Activity,
        internal val list: List<PromotionView.WebViewInfo>,
        internal val listener: PromotionDialogListener
    ) {
        /**
         * When true the dialog is not cancelable, so back does nothing and the cancel listener
         * never fires.
         */
        internal var forced = false
        internal var schemeEventFunc: ((Scheme) -> Boolean)? = null
        /**
         * Gets the page info and its URL; a non-null string is posted to the URL with postUrlCI,
         * while null loads the URL plainly.
         */
        internal var generatePostDataFunc: ((PromotionView.WebViewInfo, String) -> String?)? = null
        internal var webChromeClient: WebChromeClient? = null
        internal var imageBannerListener: PromotionViewImageBanner.PromotionViewImageBannerListener? = null

        fun setForced(forced: Boolean) = apply { this.forced = forced }
        fun setSchemeEventFunc(func: (Scheme) -> Boolean) = apply { schemeEventFunc = func }
        fun setGeneratePostDataFunc(func: (PromotionView.WebViewInfo, String) -> String?) = apply { generatePostDataFunc = func }
        fun setPromotionWebChromeClient(client: WebChromeClient) = apply { webChromeClient = client }
        fun setImageBannerListener(listener: PromotionViewImageBanner.PromotionViewImageBannerListener) =
            apply { imageBannerListener = listener }
        fun build() = PromotionDialog(this)
    }

    private val page = FrameLayout(context)
    private var index = 0
    private var webView: HiveWebView? = null

    init {
        // When not forced, back cancels the dialog, and the cancel reports success to the listener
        // just as the last Close does.
        setCancelable(!builder.forced)
        setOnCancelListener { builder.listener.needDialogClosed(ResultAPI()) }
        val close = Button(context).apply {
            text = "Close"
            setOnClickListener {
                // index is advanced before showPage, so with 3 pages Close shows page 1, then page
                // 2, then asks to close while the dialog stays up.
                if (index < builder.list.size - 1) showPage(++index) else builder.listener.needDialogClosed(ResultAPI())
            }
        }
        setContentView(FrameLayout(context).apply {
            addView(page)
            addView(close, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP or Gravity.END))
        })
        // Page 0 is built in the constructor, so its open count is recorded at build time, before
        // show is called.
        showPage(0)
    }

    private fun showPage(i: Int) {
        val info = builder.list[i]
        countOpen(info.pid)
        // The previous web view is destroyed before the next page replaces it; a banner page
        // leaves webView null.
        webView?.destroy()
        webView = null
        page.removeAllViews()
        page.addView(if (info.bannerDetail != null) PromotionViewImageBanner(context, info, builder.imageBannerListener)
        else HiveWebView(context).also { web ->
            webView = web
            web.settings.javaScriptEnabled = true
            web.webViewClient = object : HiveWebViewClient() {
                override fun schemeEvent(view: WebView, scheme: Scheme) = builder.schemeEventFunc?.invoke(scheme) ?: false
            }
            builder.webChromeClient?.let { web.webChromeClient = it }
            // The data is posted when the hook gives some; otherwise, or with no hook at all, the
            // URL is loaded.
            builder.generatePostDataFunc?.invoke(info, info.url)?.let { web.postUrlCI(info.url, it.toByteArray()) }
                ?: web.loadUrl(info.url)
        })
    }

    override fun show() {
        super.show()
        builder.listener.onDialogShow()
    }

    /** Dismisses the dialog and frees its web page. */
    fun dismissMercury() {
        dismiss()
        webView?.destroy()
    }

    fun onConfigurationChanged() {
        window?.setLayout(MATCH_PARENT, MATCH_PARENT)
    }

    companion object {
        private const val PID_OPEN_INFO = "promotion.pid_open_info"

        /**
         * A missing or unparsable stored value gives an empty array, so counting starts fresh.
         */
        private fun openInfo() = runCatching { JSONArray(Property.INSTANCE.getValue(PID_OPEN_INFO)) }.getOrElse { JSONArray() }

        private fun entry(info: JSONArray, pid: String) =
            (0 until info.length()).mapNotNull { info.optJSONObject(it) }.firstOrNull { it.optString("pid") == pid }

        /** How often [pid] was opened (as kept in "promotion.pid_open_info"), "" when never. */
        fun getPidOpenCountString(pid: String): String = entry(openInfo(), pid)?.optString("count") ?: ""

        private fun countOpen(pid: String) {
            if (pid.isEmpty()) return
            val info = openInfo()
            val pidObj = entry(info, pid) ?: JSONObject().put("pid", pid).also { info.put(it) }
            // The count is stored as a string: an entry with count "2" becomes "3", and a new pid
            // starts at "1" because optInt gives 0 when the count is absent.
            pidObj.put("count", (pidObj.optInt("count") + 1).toString())
            // Every page opened writes the whole properties file.
            Property.INSTANCE.setValue(PID_OPEN_INFO, info.toString())
            Property.INSTANCE.writeProperties()
        }
    }
}
