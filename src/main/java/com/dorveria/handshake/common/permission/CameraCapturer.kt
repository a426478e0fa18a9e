package com.dorveria.handshake.common.permission

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import rx.Observable
import rx.subjects.PublishSubject
import java.io.File

/**
 * Takes a photo with the system camera into the given file path. Emits the file's Uri when the
 * camera returns RESULT_OK; otherwise completes without an item. The camera writes through a
 * FileProvider with authority "<package>.fileprovider".
 */
object CameraCapturer {

    private const val REQUEST_CODE = 0x7d01
    private var pending: Pair<File, PublishSubject<Uri>>? = null

    fun capturePhoto(activity: Activity?, filePath: String?): Observable<Uri> = Observable.defer {
        if (activity == null || filePath == null) return@defer Observable.empty<Uri>()
        val file = File(filePath)
        file.parentFile?.mkdirs()
        val output = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, output)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val subject = PublishSubject.create<Uri>()
        pending = file to subject
        activity.startActivityForResult(intent, REQUEST_CODE)
        subject.take(1)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) return
        val (file, subject) = pending ?: return
        pending = null
        if (resultCode == Activity.RESULT_OK && file.exists()) subject.onNext(Uri.fromFile(file))
        subject.onCompleted()
    }
}
