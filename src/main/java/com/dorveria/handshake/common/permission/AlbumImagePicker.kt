package com.dorveria.handshake.common.permission

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import com.dorveria.handshake.audio.file.StoragePaths
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream

/**
 * Lets the user choose an image from the album. Emits the file:// URI of a JPEG copy scaled to fit
 * within width x height (written to outputPath, or to the cache when null); a cancelled pick
 * completes without an item. The URI arrives on the main thread, as callers set views with it.
 */
object AlbumImagePicker {

    val ImagePicker: AlbumImagePicker get() = this

    fun pickImage(activity: Activity, width: Int, height: Int, outputPath: String?): Observable<String> {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*")
        return ActivityResultRouter.startForResult(activity, intent)
                .filter { it?.data != null }
                .observeOn(Schedulers.io())
                .map { scaleToFile(activity, it!!.data!!, width, height, outputPath) }
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun pick(activity: Activity, width: Int, height: Int, outputPath: String?) = pickImage(activity, width, height, outputPath)

    fun getIndex(activity: Activity?, width: Int, height: Int, outputPath: String?): Observable<String> =
            if (activity == null) Observable.empty() else pickImage(activity, width, height, outputPath)

    internal fun scaleToFile(activity: Activity, uri: Uri, width: Int, height: Int, outputPath: String?): String {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        activity.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, bounds) }
        var sampleSize = 1
        while (bounds.outWidth / (sampleSize * 2) >= width && bounds.outHeight / (sampleSize * 2) >= height) sampleSize *= 2
        val decoded = activity.contentResolver.openInputStream(uri).use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sampleSize })
        } ?: throw IllegalStateException("cannot decode $uri")
        val scale = minOf(1f, width.toFloat() / decoded.width, height.toFloat() / decoded.height)
        val bitmap = if (scale < 1f) Bitmap.createScaledBitmap(decoded, (decoded.width * scale).toInt(), (decoded.height * scale).toInt(), true) else decoded
        val path = outputPath ?: StoragePaths.getCachePath("image", System.currentTimeMillis().toString(), "jpg")
        File(path).parentFile?.mkdirs()
        FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return "file://$path"
    }
}
