package com.galvivo.socialv4.provider

import android.net.Uri
import android.util.Base64
import android.webkit.ValueCallback
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.base.HivePicture
import com.galvivo.ui.common.HiveUi
import java.io.File

/** Tells the caller of showCommunity that the community view has closed. */
class CommunityClosedListener(private val listener: SocialV4ProviderAdapter.ShowCommunityListener) : HiveUi.OnClosedListener {
    override fun onClosed() = listener.onShowCommunity(ResultAPI())
}

/** Answers the web page's file chooser with the picture HivePicture gave, written to a cache file; null when none. */
class SocialV4ChooserResultListener(private val filePathCallback: ValueCallback<Array<Uri?>?>) : HivePicture.HivePictureResultListener {
    override fun onHivePictureResult(result: ResultAPI, base64encodeString: String?) {
        if (result.isFailure || base64encodeString == null) return filePathCallback.onReceiveValue(null)
        val file = File(HiveActivity.getRecentActivity().cacheDir, "hive_picture_${System.currentTimeMillis()}.jpg")
        file.writeBytes(Base64.decode(base64encodeString, Base64.NO_WRAP))
        filePathCallback.onReceiveValue(arrayOf(Uri.fromFile(file)))
    }
}
