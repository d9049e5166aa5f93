package com.galvivo.authv4.webviewflow

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView

import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code
import com.galvivo.core.Scheme
import com.galvivo.logger.LoggerImpl
import com.galvivo.service.R
import com.galvivo.ui.Util
import com.galvivo.ui.ViewResizer
import com.galvivo.ui.webview.HiveWebView
import com.galvivo.ui.webview.HiveWebViewClient

import org.json.JSONObject

class AuthV4GamerIdView(
    private val activity: Activity,
    private val url: String,
    private val basePostData: JSONObject?,
    private var dismissListener: DismissListener) {

    /**
     * Receives the final result and the player; player is empty unless the gamerid redirect
     * carried one.
     */
    interface DismissListener {
        fun onDismiss(resultAPI: ResultAPI, player: String)
    }

    val TAG = "AuthV4GamerIdView"
    lateinit var webView: HiveWebView
    /**
     * Stays null until a redirect, an error or a back press sets it; if dismiss runs while it is
     * still null, the listener gets -98 CommonUnknown.
     */
    var returnResultAPI: ResultAPI? = null
    var player: String = ""

    private var dialogResizer: ViewResizer? = null

    /**
     * Order matters: the layout must be set before onCreateWebView looks up R.id.webView, or that
     * lookup would fail.
     */
    init {
        activity.setContentView(R.layout.hive_authv4_gamer_id_dialog)
        dialogResizer = ViewResizer(activity)
        Util.setOnSystemUiVisibilityChangeListener(activity.window?.decorView)
        onCreateWebView()
    }

    fun show() {
        loadUrl()
    }

    fun onResume() {
        dialogResizer?.start()
    }

    fun onPause() {
        dialogResizer?.stop()
    }

    private fun onCreateWebView() {
        webView = activity.findViewById(R.id.webView)
        webView.settings.run {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            // Cached content is used whenever it is available, even if stale, and the network is
            // used only otherwise.
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            defaultTextEncodingName = "UTF-8"
        }
        webView.webChromeClient = object : WebChromeClient() {}
        webView.webViewClient = object : HiveWebViewClient() {
            override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
                LoggerImpl.d(TAG, "[AuthV4GamerIdDialog] schemeEvent \n $scheme")
                if (scheme.scheme == "hive" && scheme.host == "gamerid") {
                    val parameter: MutableMap<String, String> = scheme.getParameter()
                    val resultCode = parameter["result_code"]?.toInt() ?: 0
                    val resultMsg = parameter["result_msg"] ?: ""
                    player = parameter["player"] ?: ""

                    returnResultAPI = if (resultCode == 0) {
                        if (player.isBlank()) {
                            LoggerImpl.d(TAG, "[AuthV4GamerIdDialog] schemeEvent() player is empty")
                            ResultAPI(-1, Code.AuthV4InvalidResponseData)
                        } else {
                            ResultAPI()
                        }
                    } else {
                        LoggerImpl.d(TAG, "[AuthV4GamerIdDialog] schemeEvent() InvalidResponseData resultCode: $resultCode, resultMsg: $resultMsg")
                        ResultAPI(-1, Code.AuthV4InvalidResponseData)
                    }
                    dismiss()
                    return true
                }
                return false
            }

            override fun receivedErrorEvent(
                view: WebView,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                LoggerImpl.d(TAG, """
                    
                    receivedErrorEvent()
                    errorCode: $errorCode
                    description: $description
                    failingUrl: $failingUrl
                    
                """.trimIndent())
                // Any load error ends the flow with -5 AuthV4NetworkError.
                returnResultAPI = ResultAPI(-5, Code.AuthV4NetworkError)
                dismiss()
            }
        }
    }

    /**
     * With basePostData, the page is requested by POST with the JSON text as UTF-8 bytes;
     * otherwise it is loaded with a plain GET.
     */
    private fun loadUrl() {
        basePostData?.let { postData ->
            webView.postUrl(
                url,
                postData.toString().toByteArray()
            )
        } ?: run {
            webView.loadUrl(url)
        }
    }

    /**
     * Loading is stopped only if the web view was initialized and is on screen. The listener call
     * is then posted to the main looper, so it runs later on the main thread even when dismiss is
     * already called there.
     */
    fun dismiss() {
        if (::webView.isInitialized) {
            if (webView.isShown) {
                webView.stopLoading()
            }
        }
        Handler(Looper.getMainLooper()).post {
            returnResultAPI?.let {
                dismissListener.onDismiss(it, player)
            } ?: let {
                dismissListener.onDismiss(
                    ResultAPI(-98, Code.CommonUnknown, "AuthV4GamerIdGamerIdDialog resultAPI not set"),
                    player
                )
            }
        }
    }

    /**
     * Always consumes the back press and reports -6 AuthV4CancelDialog, replacing any result set
     * earlier.
     */
    fun onBackPressed() : Boolean {
        returnResultAPI = ResultAPI(-6, Code.AuthV4CancelDialog)
        dismiss()
        return true
    }
}
