package com.galvivo.auth

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.LinearLayout.LayoutParams

import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveKeys
import com.galvivo.core.Scheme
import com.galvivo.core.putCI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.adultconfirm.AdultCheck
import com.galvivo.social.SocialKeys
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.webview.HiveWebViewClient

import java.io.UnsupportedEncodingException
import java.util.Locale

import kotlin.math.min

import org.json.JSONObject

/**
 * Holds one confirmation session. The result field is shared between the network callback in
 * show() and dismiss(), and the common delivery in show() skips a result still at -99.
 */
class AdultConfirmView {
    /**
     * Stays null when a constructor receives a null listener; every delivery point then skips the
     * callback, so the flow runs without reporting.
     */
    private var listener: Auth.AuthAdultConfirmListener? = null

    /**
     * Only sets activity; both public constructors delegate here first, so the non-null activity
     * field is set before anything else.
     */
    private constructor(activity: Activity) {
        this.activity = activity
    }

    /**
     * Without player info, show() takes vid and token from HiveLifecycle.account for the web page
     * body.
     */
    constructor(activity: Activity, listener: Auth.AuthAdultConfirmListener?) : this(activity) {
        LoggerImpl.d("[AdultConfirm] create")
        if (listener == null) {
            LoggerImpl.w("[AdultConfirm] show - listener is null")
        } else {
            this.playerInfo = null
            this.listener = listener
        }
    }

    /**
     * With player info, show() uses its playerId and playerToken for the web page body instead of
     * the current account; the info is stored only when listener is non-null.
     */
    constructor(activity: Activity, playerInfo: AuthV4.PlayerInfo, listener: Auth.AuthAdultConfirmListener?) : this(
        activity
    ) {
        LoggerImpl.d("[AdultConfirm] create")
        if (listener == null) {
            LoggerImpl.w("[AdultConfirm] show - listener is null")
        } else {
            this.playerInfo = playerInfo
            this.listener = listener
        }
    }

    private val activity: Activity
    /**
     * Assigned on the main thread in show() just before the layout is built. onPageFinished and
     * onBackPressed read it, and it stays null until the server answers Y.
     */
    private var mWebView: WebView? = null
    /**
     * Created lazily with the activity on first use in createBaseView; shows the rewind image and
     * steps the WebView back, and onPageFinished enables it or greys it out.
     */
    private val mBackButton: ImageView by lazy { ImageView(this.activity) }
    private val mCloseButton: ImageView by lazy { ImageView(this.activity) }
    /**
     * Filled from the c2s result URL in schemeEvent and read by dismiss(). dismiss() clears both
     * fields after reporting, so a later dismiss without a new result reports a cancel.
     */
    private var queryParameterResult: String? = null
    private var queryParameterResultMsg: String? = null

    // -99 marks a result that has not been decided yet and must not be delivered
    private var result =
        ResultAPI(-99, ResultAPI.Code.CommonUnknown, "")
    private var playerInfo: AuthV4.PlayerInfo? = null

    /**
     * Builds a vertical layout: a black bar holding two buttons with weight 1.0 each, so each
     * takes half the width, above the WebView. The returned view becomes the activity's content
     * view.
     */
    private fun createBaseView(
        context: Context,
        webView: WebView?,
        refreshImg: Bitmap,
        closeImg: Bitmap
    ): View {
        val baseView = LinearLayout(context)
        baseView.setLayoutParams(
            LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        baseView.setOrientation(LinearLayout.VERTICAL)
        baseView.setGravity(Gravity.TOP)

        val buttonView = LinearLayout(context)
        buttonView.setLayoutParams(
            LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        buttonView.setBackgroundColor(Color.BLACK)
        buttonView.setOrientation(LinearLayout.HORIZONTAL)
        buttonView.setGravity(Gravity.CENTER)

        val layoutBack = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            1.0f
        )
        mBackButton.setLayoutParams(layoutBack)
        mBackButton.setImageBitmap(refreshImg)
        // Goes back only when history exists, so at the first page the tap does nothing, unlike
        // onBackPressed, which then dismisses.
        mBackButton.setTouchEffect { v: View ->
            if (webView != null) {
                if (webView.canGoBack()) {
                    webView.goBack()
                }
            }
        }

        val layoutClose = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            1.0f
        )
        mCloseButton.setLayoutParams(layoutClose)
        mCloseButton.setImageBitmap(closeImg)
        // Closing reports through dismiss(); with no result from the page, this becomes the -6
        // user-canceled result.
        mCloseButton.setTouchEffect { v: View -> this.dismiss() }

        buttonView.addView(mBackButton)
        buttonView.addView(mCloseButton)
        baseView.addView(buttonView)
        baseView.addView(webView)
        return baseView
    }

    /**
     * Configures the WebView and starts loading at once, so the load begins before createBaseView
     * attaches it; both steps run inside the same main-thread runnable in show().
     */
    private fun createWebView(
        context: Context,
        strURL: String,
        postString: String
    ): WebView {
        val webView = WebView(context)
        webView.setLayoutParams(
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // Scale 0 leaves the initial zoom to WebView's default, which together with overview mode
        // and wide viewport fits the page to the screen width.
        webView.setInitialScale(0)
        webView.setPadding(0, 0, 0, 0)
        webView.getSettings().setLoadWithOverviewMode(true)
        webView.getSettings().setBuiltInZoomControls(true)
        webView.getSettings().setUseWideViewPort(true)
        webView.getSettings().setJavaScriptEnabled(true)
        // LOAD_NO_CACHE makes every load go to the network, so each visit fetches the page afresh.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE)
        webView.setWebViewClient(WebViewCallBack(context))
        webView.setWebChromeClient(object : WebChromeClient() {
            /**
             * Shows JavaScript alerts as a native dialog.
             */
            override fun onJsAlert(
                view: WebView,
                url: String,
                message: String,
                result: JsResult
            ): Boolean {
                LoggerImpl.d("[AdultConfirm] onJsAlert: $message")
                // Returning true tells WebView the alert is handled here. The dialog cannot be
                // cancelled, so the page stays blocked until OK calls result.confirm().
                AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok) { dialog: DialogInterface?, which: Int -> result.confirm() }
                    .setCancelable(false)
                    .create()
                    .show()
                return true
            }
        })

        // The body is the JSON parameter string encoded as UTF-8 and sent as a POST; if encoding
        // throws, the page is fetched with a plain GET and no body.
        var postData: ByteArray? = null

        try {
            postData = postString.toByteArray(charset("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            LoggerImpl.w("[AdultConfirm] showWebView error: " + e)
            postData = null
        }

        if (postData != null) {
            webView.postUrl(strURL, postData)
        } else {
            webView.loadUrl(strURL)
        }

        return webView
    }

    /**
     * Inner class so it can reach mWebView, mBackButton and dismiss() of the enclosing view. It
     * ties page loads to the progress dialog and catches the result URL.
     */
    inner class WebViewCallBack(var context: Context) : HiveWebViewClient() {
        /**
         * Created on first use with this callback's context and reused for every page;
         * setCancelable(true) lets the user hide it with back while a page loads.
         */
        private val webProgressDialog: ProgressDialog by lazy {
            ProgressDialog(context).apply {
                setMessage("loading...")
                setCancelable(true)
            }
        }

        override fun onLoadResource(view: WebView, url: String) {
            LoggerImpl.d("[AdultConfirm] onLoadResource url : $url")
            super.onLoadResource(view, url)
        }

        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            LoggerImpl.d("[AdultConfirm] schemeEvent")

            try {
                val parsedUri = Uri.parse(scheme.url)
                if ("c2s" == parsedUri.getScheme() &&
                    "adultAuthResult" == parsedUri.getHost()
                ) {
                    // getQueryParameter returns null for a missing key; dismiss() treats a missing
                    // result as failure and replaces a missing message with a default.
                    queryParameterResult = parsedUri.getQueryParameter("result")
                    queryParameterResultMsg = parsedUri.getQueryParameter("result_msg")

                    LoggerImpl.d("[AdultConfirm] queryParameterResult : " + (queryParameterResult ?: "null"))
                    LoggerImpl.d("[AdultConfirm] queryParameterResultMsg : " + (queryParameterResultMsg ?: "null"))

                    dismiss()
                    return true
                }
            } catch (e: java.lang.Exception) {
                LoggerImpl.w("[AdultConfirm] schemeEvent error: " + e)
            }

            return false
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            LoggerImpl.d("[AdultConfirm] onPageStarted url : $url")
            // Posted to the main looper rather than shown directly; the same lazily created dialog
            // is shown for each page start.
            Handler(Looper.getMainLooper()).post { webProgressDialog.show() }

            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)

            LoggerImpl.d("[AdultConfirm] onPageFinished url: $url")
            if (webProgressDialog.isShowing()) {
                webProgressDialog.dismiss()
            }

            // The back button mirrors history: enabled with normal colors when there is a page to
            // return to, otherwise disabled and tinted dark gray with SRC_ATOP, so only its
            // visible pixels change.
            if (mWebView?.canGoBack() == true) {
                mBackButton.setEnabled(true)
                mBackButton.drawable.clearColorFilter()
            } else {
                mBackButton.setEnabled(false)
                mBackButton.drawable.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP)
            }
        }

        /**
         * Only closes the progress dialog. The page stays open and no result is reported, so the
         * user still has to close it.
         */
        override fun receivedErrorEvent(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            LoggerImpl.w("[AdultConfirm] receivedErrorEvent errorCode: $errorCode, $description, failingUrl: $failingUrl")
            if (webProgressDialog.isShowing()) {
                webProgressDialog.dismiss()
            }
        }

        override fun onReceivedHttpError(
            view: WebView,
            request: WebResourceRequest,
            errorResponse: WebResourceResponse
        ) {
            // Errors from subresources such as images leave the dialog alone; only a failing main
            // document ends the loading state.
            if (request.isForMainFrame()) {
                LoggerImpl.d("[AdultConfirm] onReceivedHttpError statusCode: " + errorResponse.getStatusCode() + ", failingUrl: " + request.url.toString())
                if (webProgressDialog.isShowing()) {
                    webProgressDialog.dismiss()
                }
            }
            super.onReceivedHttpError(view, request, errorResponse)
        }

        /**
         * Closes the loading dialog first, then leaves handling of the error itself to
         * HiveWebViewClient.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            LoggerImpl.d("[AdultConfirm] onReceivedSslError errorCode: " + error.getPrimaryError() + ", failingUrl: " + error.url)

            if (webProgressDialog.isShowing()) {
                webProgressDialog.dismiss()
            }

            super.onReceivedSslError(view, handler, error)
        }
    }

    /**
     * Turns the icon into a two-tone image. Each pixel's weighted brightness (0.2999 R + 0.5870 G
     * + 0.1140 B) becomes white above 128 and black otherwise, and alpha rises by 200, capped at
     * 255. Example: RGB (100, 200, 50) with alpha 30 gives 153.09, truncated to 153, so the pixel
     * becomes white with alpha 230.
     */
    private fun convertBlackNWhite(sourceBitmap: Bitmap): Bitmap {
        val width = sourceBitmap.getWidth()
        val height = sourceBitmap.getHeight()
        // A mutable source is changed in place and returned. An immutable one is first copied to a
        // mutable ARGB_8888 bitmap, because setPixel requires a mutable bitmap.
        val resultBitmap = if (sourceBitmap.isMutable()) sourceBitmap else sourceBitmap.copy(Bitmap.Config.ARGB_8888, true)

        for (x in 0..<width) {
            for (y in 0..<height) {
                val pixel = resultBitmap.getPixel(x, y)

                val alpha = Color.alpha(pixel)
                val avg = (0.2999 * Color.red(pixel) + 0.5870 * Color.green(pixel) + 0.1140 * Color.blue(pixel)).toInt()
                val filter = if (avg > 128) 255 else 0

                resultBitmap.setPixel(
                    x, y, Color.argb(
                        min((alpha + 200).toDouble(), 255.0).toInt(), filter, filter, filter
                    )
                )
            }
        }

        return resultBitmap
    }

    /**
     * Always returns true, so the back press counts as consumed even when no WebView exists yet
     * and nothing happens. At the first page it ends the flow through dismiss().
     */
    fun onBackPressed(): Boolean {
        LoggerImpl.d("[AdultConfirm] onBackPressed")
        mWebView?.apply {
            if (canGoBack()) {
                goBack()
            } else {
                dismiss()
            }
        }
        return true
    }

    /**
     * Sends the adult_auth_check request with app, device, account and world identifiers. The
     * callback's branches set result, and only the Y branch opens the web page.
     */
    fun show() {
        val protocol = Protocol<AdultCheck>()

        protocol.setParam(HiveKeys.KEY_api, "adult_auth_check")
        protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        protocol.setParam(HiveKeys.KEY_appversion, Android.appVersion)
        protocol.setParam(HiveKeys.KEY_did, Property.INSTANCE.getValue(AuthKeys.DID))
        protocol.setParam(HiveKeys.KEY_country, Android.country)
        protocol.setParam(HiveKeys.KEY_vid, HiveLifecycle.account.vid)
        protocol.setParam(HiveKeys.KEY_uid, Property.INSTANCE.getValue(SocialKeys.UID))
        protocol.setParam(HiveKeys.KEY_vid_sessionkey, HiveLifecycle.account.accessToken)
        protocol.setParam(HiveKeys.KEY_uid_sessionkey, Property.INSTANCE.getValue(SocialKeys.UID_SESSION_TOKEN))
        protocol.setParam(HiveKeys.KEY_world, ConfigurationImpl.serverId)
        protocol.request { adultCheck: AdultCheck ->
            val response = adultCheck.response
            if (response.isSuccess) {
                val responseResult = response.adultConfirmResult
                val responseResultMsg = response.adultConfirmResultMsg
                val url = response.contentJSONObject.optString("auth_url")

                // A missing or blank value is treated as a malformed response (-8,
                // AuthInvalidServerResponse). The later comparisons upper-case with Locale.US, so
                // y and n match too, whatever the device language.
                if (null == responseResult || responseResult.isBlank()) {
                    LoggerImpl.w("[AdultConfirm] httpClientResponse error")
                    result = ResultAPI(
                        -8,
                        ResultAPI.Code.AuthInvalidServerResponse,
                        "httpClientResponse error : responseResult is null"
                    )
                } else if ("Y" == responseResult.uppercase(Locale.US)) {
                    LoggerImpl.w("[AdultConfirm] responseResult success")

                    // Y means confirmation is required. Both icons are decoded in the callback
                    // before posting, and only the close icon goes through convertBlackNWhite.
                    val resfreshBitmap = BitmapFactory.decodeResource(
                        activity.getResources(),
                        android.R.drawable.ic_media_rew
                    )

                    val closeBitmap = convertBlackNWhite(
                        BitmapFactory.decodeResource(
                            activity.getResources(),
                            android.R.drawable.ic_menu_close_clear_cancel
                        )
                    )

                    // Request body for the page: vid and vid_sessionkey come from playerInfo when
                    // one was given, otherwise from the current account, with empty strings in
                    // place of null.
                    val param = putCI(JSONObject())
                    try {
                        var vid: String
                        var vidToken: String?
                        if (null == this.playerInfo) {
                            vid = HiveLifecycle.account.vid ?: ""
                            vidToken = HiveLifecycle.account.accessToken ?: ""
                        } else {
                            vid = this.playerInfo!!.playerId.toString()
                            vidToken = this.playerInfo!!.playerToken
                        }

                        param.put("appid", ConfigurationImpl.appId)
                        param.put("vid", vid)
                        param.put("vid_sessionkey", vidToken)
                    } catch (e: Exception) {
                        LoggerImpl.w("[AdultConfirm] show - invalid user.")
                        // If building the body throws, the listener gets -9 on the main thread,
                        // and return@request skips the common delivery at the end, so it is not
                        // reported twice.
                        result = ResultAPI(
                            -9,
                            ResultAPI.Code.AuthInvalidUser,
                            "[AdultConfirm] invalid user."
                        )
                        Handler(Looper.getMainLooper()).post(Runnable {
                            if (null != this.listener) {
                                this.listener!!.onAuthAdultConfirm(result)
                            }
                        })

                        return@request
                    }

                    // The WebView and layout are built on the main thread. mWebView is assigned
                    // before createBaseView, so page callbacks can read it. Nothing is reported
                    // here; the answer comes later from dismiss().
                    Handler(Looper.getMainLooper()).post(Runnable {
                        this.mWebView = createWebView(this.activity, url, param.toString())
                        this.activity.setContentView(
                            this.createBaseView(
                                this.activity,
                                this.mWebView,
                                resfreshBitmap,
                                closeBitmap,
                            )
                        )
                    })
                } else if ("N" == responseResult.uppercase(Locale.US)) {
                    LoggerImpl.d("[AdultConfirm] onRequestNetworkTaskListener skip")
                    // N means no confirmation is needed and is reported as success without opening
                    // a page.
                    result = ResultAPI(
                        0,
                        ResultAPI.Code.Success,
                        "adult confirm skip"
                    )
                } else {
                    LoggerImpl.w("[AdultConfirm] onRequestNetworkTaskListener failed")
                    // Any other value counts as a refusal and passes the server's own message
                    // through.
                    result = ResultAPI(
                        -8,
                        ResultAPI.Code.AuthServerResponseNotSuccessful,
                        responseResultMsg
                    )
                }
            } else {
                LoggerImpl.w("[AdultConfirm] onRequestNetworkTaskListener network error")
                // A failure of the request itself maps to -5.
                result = ResultAPI(
                    -5,
                    ResultAPI.Code.AuthNetworkErrorRequestAdultConfirm,
                    "[AdultConfirm] onRequestNetworkTaskListener network error"
                )
            }

            // Common delivery point: it reports whatever the branches set and skips -99. On a
            // fresh instance the Y branch leaves result at -99, so nothing is sent here and
            // dismiss() reports later.
            Handler(Looper.getMainLooper()).post {
                if (result.errorCode != -99 && null != this.listener) {
                    this.listener!!.onAuthAdultConfirm(result)
                }
            }
        }
    }

    /**
     * Posts its work to the main looper, so it can be called from the close button, back handling
     * or schemeEvent. Example: result Y with no message gives (0, Success, "authorization
     * success"). A missing result, or anything other than exactly "Y", gives (-6,
     * AuthUserCanceled, "user canceled") unless the page supplied a message.
     */
    fun dismiss() {
        LoggerImpl.d("[AdultConfirm] dismiss")

        Handler(Looper.getMainLooper()).post(Runnable {
            // TextUtils.equals is case-sensitive and accepts null, so a lowercase y or a missing
            // value counts as failure.
            if (TextUtils.equals("Y", this.queryParameterResult)) {
                LoggerImpl.d("[AdultConfirm] authorization success")
                if (TextUtils.isEmpty(this.queryParameterResultMsg)) {
                    this.queryParameterResultMsg = "authorization success"
                }
                result = ResultAPI(
                    0, ResultAPI.Code.Success,
                    this.queryParameterResultMsg!!
                )
            } else {
                LoggerImpl.d("[AdultConfirm] authorization failed")
                if (TextUtils.isEmpty(this.queryParameterResultMsg)) {
                    this.queryParameterResultMsg = "user canceled"
                }
                result = ResultAPI(
                    -6,
                    ResultAPI.Code.AuthUserCanceled,
                    this.queryParameterResultMsg!!
                )
            }

            if (null != this.listener) {
                this.listener!!.onAuthAdultConfirm(result)
            }

            // Cleared after reporting, so values from one result URL never carry over into the
            // next dismiss().
            this.queryParameterResult = null
            this.queryParameterResultMsg = null
        })
    }
}
