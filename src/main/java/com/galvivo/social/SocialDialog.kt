/*
 * Wraps a WebView in a Dialog and routes every way out through close: the page's result, the
 * page's close, the close button, and back with no history left. close's closed flag keeps the
 * listener to a single call. The post body is built inside show, so setAdditionalPostData must
 * come before show. The companion builds the login, play-games signup and logout dialogs from
 * SocialHiveImpl subpaths. loginHive also stores the returned uid before passing the result on.
 */
package com.galvivo.social

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveKeys
import com.galvivo.core.Scheme
import com.galvivo.service.databinding.SocialDialogBinding
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.webview.HiveWebViewClient
import org.json.JSONObject

/**
 * The social hub's web page in a dialog. With isPostData the page is loaded by posting the
 * player's data (vid, cookies, language, chatbot info, additional post data) to url.
 * The page answers by opening `c2shub://result?data=<JSON>` (success with that JSON) or
 * `c2shub://close`; the close button and back close it too. The listener hears once.
 */
class SocialDialog(
    activity: Activity,
    private val url: String,
    private val isPostData: Boolean,
    theme: Int,
    isClear: Boolean,
    private val listener: SocialHive.ShowHiveDialogDataListener?
) {
    /**
     * Uses Theme_Black_NoTitleBar with an opaque page background.
     */
    constructor(activity: Activity, url: String, isPostData: Boolean, listener: SocialHive.ShowHiveDialogDataListener?) :
        this(activity, url, isPostData, android.R.style.Theme_Black_NoTitleBar, false, listener)

    /**
     * The primary constructor's init has already run here, so additionalInfo is set before show
     * can read it.
     */
    constructor(activity: Activity, url: String, additionalInfo: String, isPostData: Boolean, listener: SocialHive.ShowHiveDialogDataListener?) :
        this(activity, url, isPostData, listener) {
        this.additionalInfo = additionalInfo
    }

    private var additionalInfo: String? = null
    private var additionalPostData: JSONObject? = null
    /**
     * Set by the first close so later answers, back presses or button taps do nothing.
     */
    private var closed = false
    private val binding = SocialDialogBinding.inflate(LayoutInflater.from(activity))
    private val webView = binding.socialHiveWebview
    /**
     * A Dialog subclass, so the system back key reaches this class's onBackPressed instead of
     * closing the dialog directly.
     */
    private val dialog = object : Dialog(activity, theme) {
        @Deprecated("")
        override fun onBackPressed() {
            this@SocialDialog.onBackPressed()
        }
    }

    init {
        dialog.setContentView(binding.root)
        if (isClear) webView.setBackgroundColor(Color.TRANSPARENT)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = SocialWebViewClient()
        // The close button reports the same user cancel as back with no history.
        binding.socialBackToGame.setOnClickListener { dismiss() }
    }

    fun setAdditionalPostData(jsonData: JSONObject) {
        additionalPostData = jsonData
    }

    fun show() {
        dialog.show()
        // A plain load ignores additionalPostData and additionalInfo.
        if (!isPostData) {
            webView.loadUrl(url)
            return
        }
        // Parsing the string makes a copy, so the keys put below never change the caller's object;
        // caller keys with the same names are overwritten.
        val param = JSONObject(additionalPostData?.toString() ?: "{}")
        param.put(HiveKeys.KEY_vid, HiveLifecycle.getAccount().vid)
        param.put(HiveKeys.KEY_vid_type, HiveLifecycle.getAccount().vidType)
        param.put(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
        param.put(HiveKeys.KEY_game_language, ConfigurationImpl.getHiveLanguage())
        // An empty additionalInfo is sent as an empty string param; otherwise it must parse as a
        // JSON object. For example, {"a":1} becomes the nested param. The whole chatbot object is
        // then put as a string, not as nested JSON.
        additionalInfo?.let {
            val chatbot = JSONObject().put(HiveKeys.KEY_action, "click_chatbot")
                .put(HiveKeys.KEY_param, if (it.isEmpty()) it else JSONObject(it))
            param.put(HiveKeys.KEY_chatbot, chatbot.toString())
        }
        webView.postUrlCI(url, param.toString().toByteArray())
    }

    /** Closes the dialog, reporting a user cancel unless the page answered first. */
    fun dismiss() = close(ResultAPI(-6, ResultAPI.Code.SocialHIVESocialDialogClosed, "User Cancel"), null)

    /** Back goes back in the page's history, or closes the dialog. */
    fun onBackPressed(): Boolean {
        if (webView.canGoBack()) webView.goBack() else dismiss()
        return true
    }

    /**
     * The flag is set before dismissing and calling out, so a re-entrant close from the listener
     * returns at once.
     */
    private fun close(result: ResultAPI, jsonData: JSONObject?) {
        if (closed) return
        closed = true
        dialog.dismiss()
        listener?.onShowHiveDialogWithData(result, jsonData)
    }

    private inner class SocialWebViewClient : HiveWebViewClient() {
        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            val uri = Uri.parse(scheme.url)
            // Other schemes are not handled here.
            if (uri.scheme != "c2shub") return false
            when (uri.host) {
                "result" -> close(ResultAPI(), uri.getQueryParameter("data")?.let { JSONObject(it) })
                "close" -> dismiss()
                else -> return false
            }
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Runs after every finished page, including later navigations, so the spinner stays
            // hidden once gone.
            binding.socialHiveSpinner.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Runs its callback when the dialog closes, for a cancel too; a cancel carries null data,
         * so nothing is stored.
         */
        fun loginHive(activity: Activity, theme: Int, isClear: Boolean, listener: SocialHive.ShowHiveDialogDataListener) =
            SocialDialog(activity, SocialHiveImpl.getUrlWithSubpath("auth/login"), true, theme, isClear) { result, data ->
                // The signed-in uid and its session key, which the login center is sent next.
                data?.optString("uid")?.takeIf { it.isNotEmpty() }?.let {
                    // Only a non-empty uid is stored; its session key is stored even when empty,
                    // as optString gives "".
                    Property.INSTANCE.setValue(SocialKeys.UID, it)
                    Property.INSTANCE.setValue(SocialKeys.UID_SESSION_TOKEN, data.optString("uid_sessionkey"))
                }
                listener.onShowHiveDialogWithData(result, data)
            }

        fun loginPGS(activity: Activity, listener: SocialHive.ShowHiveDialogDataListener) =
            SocialDialog(activity, SocialHiveImpl.getUrlWithSubpath("pgs/signup"), true, listener)

        fun logoutHive(activity: Activity, listener: SocialHive.ShowHiveDialogDataListener) =
            SocialDialog(activity, SocialHiveImpl.getUrlWithSubpath("auth/logout"), true, listener)
    }
}
