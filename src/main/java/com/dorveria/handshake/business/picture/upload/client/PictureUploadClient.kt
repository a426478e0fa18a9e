package com.dorveria.handshake.business.picture.upload.client

import com.dorveria.handshake.business.picture.model.PictureItem
import com.dorveria.handshake.business.picture.upload.config.image.UploadConfig
import com.dorveria.handshake.feature.file.remote.UploadResult
import com.dorveria.handshake.file.QiniuUploader
import rx.Observable
import java.io.File

/**
 * Uploads local pictures to the file storage through QiniuUploader and gives back where each one
 * is served from.
 */
object PictureUploadClient {
    /**
     * fileName is the storage key (the storage picks one when null); config chooses the bucket.
     */
    @JvmStatic
    fun upload(file: File, fileName: String? = null, config: UploadConfig? = null): Observable<PictureItem> =
        QiniuUploader.upload(bucket = config?.bucket, file = file, key = fileName)
            .map { PictureItem(it.getUrl()) }

    @JvmStatic
    fun uploadFile(file: File, type: UploadConfig?): Observable<PictureItem> = upload(file, null, type)

    @JvmStatic
    fun upload(path: String): Observable<UploadResult> = QiniuUploader.uploadFile(filePath = path)
}
