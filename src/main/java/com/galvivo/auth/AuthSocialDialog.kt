/*
 * A full-screen dialog hosts a web view that opens a support page by POSTing account, cookie,
 * language and engagement data to a URL picked in the init block from the sub-path. Loading starts
 * only once the dialog is shown, after onCreate has bound the views. The inner client sends c2shub
 * links to picture-capture or external-browser handlers, returns false for http and https links,
 * and hands other schemes to the system. Pictures go back to the page through a JavaScript call
 * made with loadUrl. Every close, whether by button, back key or dismiss, reports a user-cancel
 * result to the listener on the main thread.
 */
package com.galvivo.auth

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast

import androidx.core.widget.ContentLoadingProgressBar

import com.galvivo.ResultAPI
import com.galvivo.SocialHive.HiveDialogType
import com.galvivo.SocialHive.ShowHiveDialogDataListener
import com.galvivo.base.Android
import com.galvivo.base.HivePicture
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveKeys
import com.galvivo.core.Scheme
import com.galvivo.core.put
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveUserEngagement
import com.galvivo.protocol.UrlManager
import com.galvivo.service.R
import com.galvivo.social.HiveGraph
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.ui.webview.HiveWebView
import com.galvivo.ui.webview.HiveWebViewClient

import org.json.JSONObject

/**
 * The listener may be null, in which case closing only dismisses the dialog.
 */
class AuthSocialDialog(private val activity: Activity, subPath: String, private val closeHandler: ShowHiveDialogDataListener?):
    Dialog(activity, android.R.style.Theme_Black_NoTitleBar) {

    private val TAG = "AuthSocialDialog"

    /**
     * Replaced in onCreate by the activity's requested orientation and put back in onPageStarted
     * whenever a page start finds the activity locked to portrait.
     */
    private var originOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    private lateinit var url : String
    private lateinit var type : HiveDialogType

    /**
     * When null, no chatbot entry is sent. An empty string is sent as is, and any other value must
     * parse as a JSON object.
     */
    private var additionalInfo : String? = null

    private lateinit var webView : HiveWebView
    private lateinit var closeButton: HiveAnimationButton
    private lateinit var progressBar: ContentLoadingProgressBar

    private var closeParam : JSONObject? = null

    init {
        // For example, a sub-path equal to MYINQUIRY.value discards this concatenation and uses
        // the customer-center inquiry URL instead, with the anchor added later in loadUrlCI.
        url = UrlManager.SocialWeb.undefinedRequest + subPath
        type = HiveDialogType.INQUIRY
        if (subPath == HiveDialogType.MYINQUIRY.value) {
            type = HiveDialogType.MYINQUIRY
            url = UrlManager.CustomerCenter.inquiry
        }
        // Loading is deferred to show time because webView is only bound in onCreate, and the
        // secondary constructor's additionalInfo is set by then.
        setOnShowListener { loadUrlCI(url) }
    }

    /**
     * The primary constructor and its init block run first, so the URL and type are already fixed
     * when additionalInfo is stored.
     */
    constructor(activity: Activity, subPath: String, additionalInfo: String, closeHandler: ShowHiveDialogDataListener?) : this(activity, subPath, closeHandler) {
        this.additionalInfo = additionalInfo;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hive_authv4_social_dialog)
        // Read here rather than at construction so it captures the orientation in force when the
        // dialog is created.
        originOrientation = activity.requestedOrientation
        onCreateView()
        onCreateWebView()
    }

    private fun onCreateView() {
        closeButton = findViewById(R.id.closeButton)
        closeButton.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                dismiss()
            }
        })
        progressBar = findViewById(R.id.progressBar)
        // Stays hidden until the first onPageStarted shows it.
        progressBar.hide()
    }

    private fun onCreateWebView() {
        webView = findViewById(R.id.webView)
        webView.setWebViewClient(AuthSocialWebViewClient())
        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                super.onConsoleMessage(consoleMessage)
                LoggerImpl.d(TAG, "ConsoleMessage message = ${consoleMessage?.message()}, line = ${consoleMessage?.lineNumber()}")
                // Returning true marks the console message as handled after it is logged.
                return true
            }
        })

        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.domStorageEnabled = true
        webSettings.defaultTextEncodingName = "UTF-8"
        // Every load goes to the network and ignores cached responses.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
    }

    private fun loadUrlCI(url: String) {
        // Posting to the web view queues the request builder on its thread, so the account and
        // configuration values are read at load time.
        webView.post {
            val param = JSONObject()

            put(param, HiveKeys.KEY_vid, HiveLifecycle.getAccount().vid)
            put(param, HiveKeys.KEY_vid_type, HiveLifecycle.getAccount().vidType)
            put(param, HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
            put(param, HiveKeys.KEY_game_language, ConfigurationImpl.getHiveLanguage())
            put(param, HiveKeys.KEY_is_gpg_emulator, Android.isGPGEmulator())

            if (type == HiveDialogType.MYINQUIRY) {
                put(param, HiveKeys.KEY_anchor, "INQUIRIES")
            }

            additionalInfo?.let {
                val chatbot = JSONObject()
                put(chatbot, HiveKeys.KEY_action, "click_chatbot")

                // An empty string stays a plain string param, while non-empty text is parsed, so
                // invalid JSON throws inside this posted block.
                if (it.isEmpty()) {
                    put(chatbot, HiveKeys.KEY_param, it)
                } else {
                    put(chatbot, HiveKeys.KEY_param, JSONObject(it))
                }

                // The chatbot object is stored as JSON text, not as a nested object.
                put(param, HiveKeys.KEY_chatbot, chatbot.toString())
            }

            (HiveModuleManager.getHiveModule(HiveUserEngagement::class.java.name) as? HiveUserEngagement)?.appendEventQueryParameters(param)

            // The JSON body is sent as UTF-8 bytes, which is Kotlin's default for toByteArray.
            webView.postUrlCI(url, param.toString().toByteArray())
        }
    }

    internal fun loadUrl(url: String) {
        LoggerImpl.d(TAG, "loadUrl() url = $url")
        // Posting keeps the call on the web view's thread, because picture callbacks may arrive
        // from elsewhere.
        webView.post {
            webView.loadUrl(url)
        }
    }

    private fun showToast(message : String?) {
        // Null or whitespace-only messages are dropped without a toast.
        if (!message.isNullOrBlank()) {
            activity.runOnUiThread {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun dismiss() {
        // dismiss can run before onCreate has bound the web view, so the stop call is guarded.
        if (::webView.isInitialized) {
            webView.stopLoading()
        }

        // The listener and the real dismiss run later on the main thread, and every close path
        // reports the same cancel result (-6, SocialHIVESocialDialogClosed).
        Handler(Looper.getMainLooper()).post {
            closeHandler?.onShowHiveDialogWithData(ResultAPI(-6, ResultAPI.Code.SocialHIVESocialDialogClosed, "User Cancel"), closeParam)
            super.dismiss()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first steps one page back in the web history. Only with no history left does it
            // close the dialog, and the key is consumed either way.
            if (webView.canGoBackOrForward(-1)) {
                webView.goBackOrForward(-1)
            } else {
                dismiss()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    inner class AuthSocialWebViewClient: HiveWebViewClient() {
        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            return try {
                LoggerImpl.d(TAG, "schemeEvent url = ${scheme.url}")
                val uri = Uri.parse(scheme.url)
                val uriScheme = uri.scheme
                val query = uri.encodedQuery
                LoggerImpl.d("schemeEvent uriScheme = $uriScheme, query = $query")

                val queryParams = JSONObject()
                if (!query.isNullOrBlank()) {
                    // For example, "type=camera&quality=80" gives
                    // {"type":"camera","quality":"80"}. Values stay strings, pairs with no '=' are
                    // skipped, the split limit of 2 keeps later '=' signs in the value, and a
                    // repeated key keeps its last value.
                    for (param in query.split("&".toRegex()).dropLastWhile { it.isEmpty() }) {
                        val queries = param.split("=".toRegex(), 2)
                        if (queries.size == 2) {
                            queryParams.put(Uri.decode(queries[0]), Uri.decode(queries[1]))
                        }
                    }
                }

                // A c2shub link whose host matches neither branch falls through to the system
                // intent below, like any other non-web scheme.
                when (uriScheme) {
                    "http", "https" -> return false

                    "c2shub" -> {
                        val host = uri.host
                        val path = uri.path ?: ""
                        LoggerImpl.d("schemeEvent host = $host, path = $path")

                        if (host == "getpicture") {
                            handleGetPictureScheme(queryParams)
                            return true
                        }
                        if (host == "openbrowser") {
                            handleOpenBrowserScheme(queryParams)
                            return true
                        }
                    }
                }

                // Any other scheme or unknown c2shub host is handed to the system
                try {
                    // If no app can open the URI, a toast is shown, yet the event still counts as
                    // handled.
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = uri
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                    showToast("Application does not exist.")
                }
                true
            } catch (e: Exception) {
                false
            }
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            LoggerImpl.d(TAG, "AuthSocialWebViewClient onPageStarted url = $url")

            progressBar.show()
            // Only a portrait lock is undone. Any other orientation set on the activity is left as
            // it is.
            if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.requestedOrientation = originOrientation
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            LoggerImpl.d(TAG, "AuthSocialWebViewClient onPageFinished url = $url")
            progressBar.hide()
        }

        override fun receivedErrorEvent(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            LoggerImpl.d(TAG, "AuthSocialWebViewClient receivedErrorEvent error($errorCode):$description}")
            showToast("Error : $description")
        }

        private fun getUrlWithoutParameters(url: String): String {
            val uri = Uri.parse(url)
            return Uri.Builder()
                .scheme(uri.scheme)
                .authority(uri.authority)
                .path(uri.path)
                .build()
                .toString()
        }

        private fun handleGetPictureScheme(params: JSONObject) {
            LoggerImpl.d(TAG, "handleGetPictureScheme [$params]")
            // Missing params fall back to gallery, 500, JPEG and 100. optInt also accepts numeric
            // strings from the query, and a type other than camera or gallery does nothing.
            val type = params.optString("type", "gallery")
            val maxLongSize = params.optInt("maxLongSize", 500)
            val outputFileType = params.optString("outputFileType", "JPEG")
            val quality = params.optInt("quality", 100)

            if (type == "camera") {
                HivePicture.getPictureFromCamera(maxLongSize, outputFileType, quality, object : HivePicture.HivePictureResultListener {
                    override fun onHivePictureResult(result: ResultAPI, base64encodeString: String?) {
                        // The page receives the base64 text only on success, and an empty string
                        // on failure or when there is no data.
                        loadUrl("javascript:window['native'].getPictureCallback('${base64encodeString?.takeIf { result.isSuccess } ?: ""}')")
                    }
                })
            } else if (type == "gallery") {
                HivePicture.getPictureFromGallery(maxLongSize, outputFileType, quality, object : HivePicture.HivePictureResultListener {
                    override fun onHivePictureResult(result: ResultAPI, base64encodeString: String?) {
                        loadUrl("javascript:window['native'].getPictureCallback('${base64encodeString?.takeIf { result.isSuccess } ?: ""}')")
                    }

                })
            }
        }

        private fun handleOpenBrowserScheme(params: JSONObject) {
            LoggerImpl.d(TAG, "handleOpenBrowserScheme [$params]")
            // A missing url yields an empty string from optString.
            val url = params.optString("url")
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // If no activity can open the URL, only a toast is shown.
                showToast("Browser does not exist.")
            }
        }
    }
}
