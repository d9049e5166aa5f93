/*
 * Each request launches a HiveUiActivity whose lifecycle starts the picker for a result and
 * finishes itself when the answer comes. It decodes the picture from the returned bitmap or
 * content uri and reports to the listener once, with either the base64 text or a failure with
 * null. The chooser variant always uses 1024 pixels, JPEG and quality 100.
 */
package com.galvivo.base

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import java.io.ByteArrayOutputStream

/**
 * Takes a picture by the camera, the gallery or a chooser of both, in a HiveUiActivity. The
 * picture is scaled so its longer side is at most maxLongSize and handed back base64 encoded in
 * outputFileType (JPEG, PNG or WEBP) at quality.
 */
object HivePicture {
    /**
     * Request code for startActivityForResult; onActivityResult below does not compare it, since
     * this activity starts only this one request.
     */
    private const val REQUEST_PICTURE = 4810

    fun interface HivePictureResultListener { fun onHivePictureResult(result: ResultAPI, base64encodeString: String?) }

    fun getPictureFromCamera(maxLongSize: Int, outputFileType: String, quality: Int, listener: HivePictureResultListener) =
        pick(cameraIntent(), maxLongSize, outputFileType, quality, listener)

    fun getPictureFromGallery(maxLongSize: Int, outputFileType: String, quality: Int, listener: HivePictureResultListener) =
        pick(galleryIntent(), maxLongSize, outputFileType, quality, listener)

    fun getPictureFromChooser(listener: HivePictureResultListener) =
        pick(Intent.createChooser(galleryIntent(), null).putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(cameraIntent())), 1024, "JPEG", 100, listener)

    private fun cameraIntent() = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

    private fun galleryIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")

    private fun pick(pickIntent: Intent, maxLongSize: Int, outputFileType: String, quality: Int, listener: HivePictureResultListener) =
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), Intent(), object : OnActivityLifecycle() {
            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                // startActivityForResult throws when no app handles the intent; the failure is
                // reported and the empty activity is closed.
                runCatching { activity.startActivityForResult(pickIntent, REQUEST_PICTURE) }.onFailure {
                    listener.onHivePictureResult(ResultAPI(ResultAPI.Code.CommonUnknown, "no app to take a picture: $it"), null)
                    activity.finish()
                }
            }

            override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                // The activity is finished before decoding, so it closes whether or not a picture
                // comes back.
                activity.finish()
                val picture = runCatching {
                    // The camera gives a bitmap in "data"; the gallery gives the picture's uri.
                    @Suppress("DEPRECATION")
                    data?.extras?.get("data") as? Bitmap
                        ?: activity.contentResolver.openInputStream(data!!.data!!).use { BitmapFactory.decodeStream(it) }
                }.getOrNull()
                // A cancelled pick, or an answer with neither a bitmap nor a readable uri, ends
                // here with a null string.
                if (resultCode != Activity.RESULT_OK || picture == null) {
                    return listener.onHivePictureResult(ResultAPI(ResultAPI.Code.CommonUnknown, "no picture taken"), null)
                }
                listener.onHivePictureResult(ResultAPI(), encode(picture, maxLongSize, outputFileType, quality))
            }
        })

    private fun encode(picture: Bitmap, maxLongSize: Int, outputFileType: String, quality: Int): String {
        // The scale is capped at 1, so small pictures are never enlarged: a 4000x3000 picture with
        // maxLongSize 1024 gets 0.256 and becomes 1024x768.
        val scale = minOf(1f, maxLongSize.toFloat() / maxOf(picture.width, picture.height))
        // Each side is kept at least 1 pixel, because createScaledBitmap rejects a zero width or
        // height for very thin pictures.
        val scaled = Bitmap.createScaledBitmap(picture, maxOf(1, (picture.width * scale).toInt()), maxOf(1, (picture.height * scale).toInt()), true)
        // The type name is upper-cased first, so "png" gives PNG; an unknown name falls back to
        // JPEG.
        val format = runCatching { Bitmap.CompressFormat.valueOf(outputFileType.uppercase()) }.getOrDefault(Bitmap.CompressFormat.JPEG)
        val out = ByteArrayOutputStream()
        scaled.compress(format, quality, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
}
