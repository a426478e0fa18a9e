/*
 * Wraps Retrofit downloads in RxJava 1 Observables, offering four ways to get a file: the whole
 * body as bytes, saved to a path, saved with per-chunk progress events, or saved and then renamed
 * with a detected type extension. The path-taking methods first check their arguments with
 * isValidRequest and emit an error without any network call if the check fails. Each method
 * fetches through a DownloadApi proxy from RetrofitProvider on the io scheduler. A response that
 * is not successful becomes an HttpException, and a failed body read or write becomes an
 * IllegalStateException. All copying goes through 4096-byte buffers. saveToFile and readBytes log
 * an IOException and report failure, while streamToFile lets it propagate.
 */
package com.dorveria.handshake.file

import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.audio.file.FileUtils
import com.dorveria.handshake.download.api.DownloadApi
import com.dorveria.handshake.filetype.FileTypes
import okhttp3.ResponseBody
import retrofit2.HttpException
import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * HTTP文件下载助手
 */
object FileDownloadHelper {
    private val TAG = FileDownloadHelper::class.java.name

    /** 文件信息 */
    data class DownloadInfo(val filePathname: String, val fileSize: Long, val fileSizeDownloaded: Int)

    /**
     * 下载文件字节数组
     */
    fun downloadBytes(url: String?): Observable<ByteArray> =
        RetrofitProvider.create(DownloadApi::class.java)
            .downloadResponse(url!!)
            .subscribeOn(Schedulers.io())
            .flatMap { response ->
                if (response.isSuccessful) {
                    // readBytes returns null for a missing body or a caught IOException, and that
                    // null is turned into an error here; the whole body is held in memory before
                    // emission.
                    readBytes(response.body())?.let {
                        Observable.just(it)
                    } ?: Observable.error(IllegalStateException("文件下载失败"))
                } else {
                    // Retrofit's isSuccessful means a status in 200..299; any other status is
                    // reported with the full Response inside the HttpException.
                    Observable.error(HttpException(response))
                }
            }

    /**
     * 下载文件
     */
    fun downloadFile(url: String?, path: String?): Observable<File> =
        if (!isValidRequest(url, path)) {
            // The check fails if url or path is null or empty, or if FileUtils.ensureFile returns
            // false.
            Observable.error(IllegalStateException("文件创建失败"))
        } else {
            RetrofitProvider.create(DownloadApi::class.java)
                .downloadResponse(url!!)
                .subscribeOn(Schedulers.io())
                .flatMap { response ->
                    if (response.isSuccessful) {
                        // Passing a null subscriber suppresses progress events, so the whole body
                        // is written before the File is emitted.
                        if (saveToFile(response.body(), path!!, null)) {
                            Observable.just(File(path))
                        } else {
                            Observable.error(IllegalStateException("文件下载失败"))
                        }
                    } else {
                        Observable.error(HttpException(response))
                    }
                }
        }

    /**
     * 下载文件（带进度）
     */
    fun downloadWithProgress(url: String?, path: String?): Observable<DownloadInfo> =
        if (!isValidRequest(url, path)) {
            Observable.error(IllegalStateException("文件创建失败"))
        } else {
            // execute() blocks inside the create block, so subscribeOn(Schedulers.io()) decides
            // which thread waits on the network and the disk; progress events are emitted on that
            // thread as well.
            Observable
                .unsafeCreate<DownloadInfo> { subscriber ->
                    RetrofitProvider.create(DownloadApi::class.java)
                        .downloadCall(url!!)
                        .execute()
                        .apply {
                            if (isSuccessful) {
                                // streamToFile emits one DownloadInfo per chunk and returns false
                                // only for a null body; IOExceptions leave it as exceptions rather
                                // than a false result.
                                if (streamToFile(body(), path!!, subscriber)) {
                                    subscriber.onCompleted()
                                } else {
                                    subscriber.onError(IllegalStateException("文件下载失败"))
                                }
                            } else {
                                // Here this is the executed Response, via apply.
                                subscriber.onError(HttpException(this))
                            }
                        }
                }
                .subscribeOn(Schedulers.io())
        }

    /**
     * 下载文件并重命名（包含文件类型）
     *
     * @param url URL
     * @param filePath 文件路径，带文件名但不包含扩展名
     */
    fun downloadAndRename(url: String?, filePath: String): Observable<File> =
        if (!isValidRequest(url, filePath, false)) {
            // This is the only method that passes false as ensureFile's second argument; the
            // others use the default true.
            Observable.error(IllegalStateException("文件创建失败"))
        } else {
            RetrofitProvider.create(DownloadApi::class.java)
                .downloadResponse(url!!)
                .subscribeOn(Schedulers.io())
                .flatMap { response ->
                    if (response.isSuccessful) {
                        // The body is written to the path without an extension first; the rename
                        // happens in the map below.
                        if (saveToFile(response.body(), filePath, null)) {
                            Observable.just(File(filePath))
                        } else {
                            Observable.error(IllegalStateException("文件下载失败"))
                        }
                    } else {
                        Observable.error(HttpException(response))
                    }
                }
                .map {file ->
                    FileTypes.detectFromFile(file).let { type ->
                        File("$filePath.$type").let { renamedFile ->
                            if (file.renameTo(renamedFile)) {
                                // The new name is filePath, a dot, then the type's string form.
                                // For example, /x/photo with a type that prints as jpg becomes
                                // /x/photo.jpg.
                                renamedFile
                            } else {
                                // A failed rename is not an error; the file without an extension
                                // is emitted instead.
                                file
                            }
                        }
                    }
                }
        }

    /**
     * The && chain short-circuits, so ensureFile and the !! run only when both strings are
     * non-empty.
     */
    private fun isValidRequest(url: String?, path: String?, createFile: Boolean = true): Boolean =
        !url.isNullOrEmpty() &&
        !path.isNullOrEmpty() &&
        FileUtils.ensureFile(path!!, createFile)

    /**
     * Nothing is caught inside, so stream and write IOExceptions reach the caller.
     */
    @Throws(IOException::class)
    private fun streamToFile(
        body: ResponseBody?,
        path: String,
        subscriber: Subscriber<in DownloadInfo>?
    ): Boolean {
        // The return true inside use is a non-local return, but both use blocks still close their
        // streams before it completes.
        return body?.let {
            body.byteStream().use {
                FileOutputStream(File(path)).use { output ->
                    val totalSize = body.contentLength()
                    var bytesCopied = 0
                    var read: Int
                    val buffer = ByteArray(4096)
                    while (true) {
                        read = it.read(buffer)
                        if (read == -1) break
                        output.write(buffer, 0, read)
                        bytesCopied += read
                        // A read may return fewer than 4096 bytes, so a 10000-byte body might
                        // report 4096, 8192, then 10000, with more events possible.
                        subscriber?.onNext(DownloadInfo(path, totalSize, bytesCopied))
                    }
                    output.flush()
                    return true
                }
            }
        } ?: false
    }

    /**
     * Uses the same copy loop as streamToFile, but with manual streams so that failures become a
     * false result instead of an exception.
     */
    private fun saveToFile(
        body: ResponseBody?,
        path: String,
        subscriber: Subscriber<in DownloadInfo>?
    ): Boolean {
        if (body != null) {
            val sink = File(path)
            var bis: InputStream? = null
            var bos: OutputStream? = null
            try {
                bis = body.byteStream()
                bos = FileOutputStream(sink)
                val totalSize = body.contentLength()
                val buf = ByteArray(4096)
                var bytesCopied = 0
                var read: Int
                while (true) {
                    read = bis.read(buf)
                    if (read == -1) break
                    bos.write(buf, 0, read)
                    bytesCopied += read
                    subscriber?.onNext(DownloadInfo(path, totalSize, bytesCopied))
                }
                bos.flush()
                // The finally block still closes both streams after this return.
                return true
            } catch (fnfe: FileNotFoundException) {
                // FileNotFoundException extends IOException, so it must be caught first; both
                // branches only log.
                DebugLog.debug(TAG, fnfe.localizedMessage)
            } catch (ioe: IOException) {
                DebugLog.debug(TAG, ioe.localizedMessage)
            } finally {
                closeQuietly(bis, bos)
            }
        }
        // Reached for a null body or after either catch.
        return false
    }

    private fun readBytes(body: ResponseBody?): ByteArray? =
        body?.let {
            var bis: InputStream? = null
            var bos: ByteArrayOutputStream? = null
            try {
                bis = body.byteStream()
                bos = ByteArrayOutputStream()
                val buf = ByteArray(4096)
                while (true) {
                    val read = bis.read(buf)
                    if (read == -1) {
                        break
                    }
                    bos.write(buf, 0, read)
                }
                bos.flush()
                // This non-local return leaves readBytes from inside the inline let; finally still
                // closes both streams.
                return bos.toByteArray()
            } catch (e: IOException) {
                DebugLog.debug(TAG, e.localizedMessage)
            } finally {
                closeQuietly(bis, bos)
            }
            // Reached only after an IOException was caught.
            null
        }

    /**
     * Each stream is closed in its own try, so a failure closing the input does not stop the
     * output from being closed.
     */
    private fun closeQuietly(input: InputStream?, output: OutputStream?) {
        input?.let {
            try {
                it.close()
            } catch (e: IOException) {
                DebugLog.debug(TAG, e.localizedMessage)
            }
        }
        output?.let {
            try {
                it.close()
            } catch (e: IOException) {
                DebugLog.debug(TAG, e.localizedMessage)
            }
        }
    }
}
