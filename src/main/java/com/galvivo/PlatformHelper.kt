package com.galvivo

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import com.galvivo.inappupdate.InAppUpdate
import com.galvivo.platformhelper.PlatformShare
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle

/** The platform's services for the game: the share sheet, runtime permissions, the in-app update. */
object PlatformHelper {
    private const val REQUEST_PERMISSIONS = 4811

    fun interface PlatformHelperListener { fun onShare(isSuccess: Boolean?) }

    fun interface RequestUserPermissionsListener { fun onRequestUserPermissions(result: ResultAPI, granted: List<String>, denied: List<String>) }

    /** Opens the system's share sheet with the subject, text and media; false when it cannot open. */
    fun share(platformShare: PlatformShare, listener: PlatformHelperListener) {
        val uris = platformShare.media.map { Uri.parse(it) }
        val send = Intent(if (uris.size > 1) Intent.ACTION_SEND_MULTIPLE else Intent.ACTION_SEND)
            .setType(if (uris.isEmpty()) "text/plain" else "*/*")
            .putExtra(Intent.EXTRA_SUBJECT, platformShare.subject)
            .putExtra(Intent.EXTRA_TEXT, platformShare.text)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (uris.size == 1) send.putExtra(Intent.EXTRA_STREAM, uris[0])
        if (uris.size > 1) send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
        listener.onShare(runCatching { HiveActivity.getRecentActivity().startActivity(Intent.createChooser(send, platformShare.subject)) }.isSuccess)
    }

    /**
     * Asks the player for the permissions in a HiveUiActivity and answers which were granted and which denied;
     * with nothing to request, answers at once without a screen.
     */
    fun requestUserPermissions(requests: List<String>, listener: RequestUserPermissionsListener) =
        if (requests.isEmpty()) listener.onRequestUserPermissions(ResultAPI(), emptyList(), emptyList())
        else HiveUiActivity.launch(HiveActivity.getRecentActivity(), Intent(), object : OnActivityLifecycle() {
            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) =
                activity.requestPermissions(requests.toTypedArray(), REQUEST_PERMISSIONS)

            override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
                activity.finish()
                val (granted, denied) = permissions.indices.partition { grantResults[it] == PackageManager.PERMISSION_GRANTED }
                listener.onRequestUserPermissions(ResultAPI(), granted.map { permissions[it] }, denied.map { permissions[it] })
            }
        })

    /** Hands the game's answer to a downloaded update to the store's in-app update. */
    fun completeUpdate(state: Int) = InAppUpdate.completeUpdate(state)
}
