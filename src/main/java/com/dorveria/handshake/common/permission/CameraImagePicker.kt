package com.dorveria.handshake.common.permission

import android.app.Activity
import com.dorveria.handshake.audio.file.StoragePaths
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Takes a photo with the camera. Emits the file:// URI of a JPEG copy scaled to fit within width x
 * height (written to outputPath, or to the cache when null); a cancelled capture completes
 * without an item. The URI arrives on the main thread, as callers set views with it.
 */
object CameraImagePicker {

    val ImagePicker: CameraImagePicker get() = this

    fun pickImage(activity: Activity, width: Int, height: Int, outputPath: String?): Observable<String> =
            CameraCapturer.capturePhoto(activity, StoragePaths.getCachePath("camera", System.currentTimeMillis().toString(), "jpg"))
                    .observeOn(Schedulers.io())
                    .map { AlbumImagePicker.scaleToFile(activity, it, width, height, outputPath) }
                    .observeOn(AndroidSchedulers.mainThread())

    fun getIndex(activity: Activity?, width: Int, height: Int, outputPath: String?): Observable<String> =
            if (activity == null) Observable.empty() else pickImage(activity, width, height, outputPath)
}
