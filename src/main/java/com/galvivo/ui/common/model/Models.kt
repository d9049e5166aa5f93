package com.galvivo.ui.common.model

import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import com.galvivo.ui.common.view.HiveCustomViewBanner

/** A web page shown full screen; postData is posted where it is not empty. */
class HiveFullscreenViewData(val url: String, val postData: String, val webViewClient: WebViewClient, val webChromeClient: WebChromeClient)

/** A web page shown in a frame drawn in viewAppearance's colours; postData is posted where it is not empty. */
class HiveCustomViewBannerData(val viewAppearance: HiveCustomViewBanner.ViewAppearance, val url: String, val postData: String,
                               val webViewClient: WebViewClient, val webChromeClient: WebChromeClient)
