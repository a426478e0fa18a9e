/*
 * Uploads a file to Qiniu cloud storage as an Observable<UploadResult>. It first fetches an upload
 * config (a token and a domain) from QiniuApi through Mentorflashtalkv2NetManager on the io
 * scheduler. Only after that config arrives does flatMap start the upload with UploadManager. The
 * SDK callback is bridged back into the subscriber through emitResult.
 */
package com.dorveria.handshake.file

import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UpProgressHandler
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import com.dorveria.handshake.feature.file.remote.UploadResult
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import com.dorveria.handshake.api2.QiniuApi
import org.json.JSONObject
import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers
import java.io.File

/**
 * 七牛云上传
 */
object QiniuUploader {
    /**
     * Passes null as the first argument of getQiniuConfig and forwards bucket, which may itself be
     * null.
     */
    private fun retrieveQiniuConfig2(bucket: String?) =
        Mentorflashtalkv2NetManager.getInstance().create(QiniuApi::class.java)
            .getQiniuConfig(null, bucket)
            .subscribeOn(Schedulers.io())

    /**
     * An optional UpProgressHandler is passed into UploadOptions to receive progress; the key
     * given here goes to put unchanged.
     */
    fun upload(
        bucket: String? = null,
        file: File,
        key: String? = null,
        handler: UpProgressHandler? = null
    ) = retrieveQiniuConfig2(bucket)
        .flatMap { config ->
            Observable.unsafeCreate<UploadResult> { subscriber ->
                val completionHandler = UpCompletionHandler { key, info, json ->
                    emitResult(subscriber, key, info, json, config.domain)
                }
                // A new UploadManager is created for each upload; the outcome arrives through
                // completionHandler, not through a return value.
                UploadManager().put(
                    file, key, config.token, completionHandler,
                    UploadOptions(null, null, false, handler, null)
                )
            }.subscribeOn(Schedulers.io())
        }

    /**
     * Same as upload, but builds the File from a path string.
     */
    fun uploadFile(
        bucket: String? = null,
        filePath: String,
        key: String? = null,
        handler: UpProgressHandler? = null
    ) = upload(bucket, File(filePath), key, handler)

    private fun emitResult(
        subscriber: Subscriber<in UploadResult>,
        key: String?,
        info: ResponseInfo,
        json: JSONObject?,
        domain: String?
    ) {
        // Emits nothing once the subscriber has unsubscribed.
        if (!subscriber.isUnsubscribed) {
            if (info.isOK) {
                // key is the one reported by the callback, json is the server reply, and domain
                // comes from the fetched config.
                subscriber.onNext(UploadResult(key, json, domain))
                subscriber.onCompleted()
            } else {
                // A non-OK result ends the stream with info.error in the message, so each upload
                // produces exactly one terminal event.
                subscriber.onError(IllegalStateException("文件上传失败：${info.error}"))
            }
        }
    }
}
