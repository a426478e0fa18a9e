/*
 * Encodes a raw PCM file into an AAC file with an .m4a extension on a dedicated handler thread,
 * then emits the output path with its length in milliseconds. compressPcmFile subscribes the chain
 * on that thread's looper and passes the parameters to compressPcm for the size check and
 * encoding. It then reads the length with measureDurationUs. Hints reach the optional listener
 * from that thread, and release stops it.
 */
package com.dorveria.handshake.audio

import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.HandlerThread
import com.dorveria.handshake.common.model.Pair
import com.dorveria.handshake.common.model.ZipData3 as Triple
import com.dorveria.handshake.audio.file.StoragePaths
import java.io.File
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class AudioHandleHelper(private val listener: HintListener ?= null) {
    private val tag = AudioHandleHelper::class.java.name
    /**
     * Started once here and never restarted; every compression chain runs on this thread's looper.
     */
    private val handlerThread = HandlerThread(tag).apply { start() }

    fun compressPcmFile(pcmFilePath: String, sampleRate: Int, channelCount: Int): Observable<Pair<String, Long>> {
        return Observable.just(Triple(pcmFilePath, sampleRate, channelCount))
            .subscribeOn(AndroidSchedulers.from(handlerThread.looper))
            .flatMap {
                compressPcm(it.data1, it.data2, it.data3)
        }
            .flatMap {
                if (it != null) {
                    // The extractor reports microseconds, so 2,500,000 becomes 2500 ms; a file
                    // with no audio track yields 0.
                    val duration = measureDurationUs(it) / 1000
                    Observable.just(Pair(it, duration))
                } else {
                    // A failed encode is emitted as a null item rather than an error, so
                    // subscribers must check for null.
                    Observable.just(null)
                }
            }
    }

    private fun compressPcm(path: String, sampleRate: Int, channelCount: Int): Observable<String?> {
        listener?.onHint("正在压缩音频")
        val file = File(path)
        // The minimum size is sampleRate × channelCount × 2 bytes, so 44100 Hz stereo needs
        // 176400. A smaller or missing file fails with the same text as the hint.
        return if (file.exists() && file.length() >= sampleRate * channelCount * 2) {
            val filePath = StoragePaths.getExternalFilesPath(
                "audio",
                StoragePaths.randomId(),
                "m4a"
            )
            Observable.just(if (AacEncoder().encode(path, sampleRate, channelCount, filePath)) filePath else null)
        } else {
            listener?.onHint("录音时间太短")
            Observable.error(IllegalStateException("录音时间太短"))
        }
    }

    private fun measureDurationUs(path: String): Long {
        var duration = 0L
        val extractor = MediaExtractor()
        extractor.setDataSource(path)
        var format: MediaFormat? = null
        var numTracks = extractor.trackCount
        for (i in 0 until numTracks) {
            val trackFormat = extractor.getTrackFormat(i)

            val mime = trackFormat.getString(MediaFormat.KEY_MIME)
            // Only the first track whose MIME type starts with "audio/" supplies the duration.
            if (mime.startsWith("audio/")) {
                format = trackFormat
                break
            }
        }
        extractor.release()

        if (format != null) {
            duration = format.getLong(MediaFormat.KEY_DURATION)
        }

        return duration
    }

    fun release() {
        handlerThread.quitSafely()
    }

    interface HintListener {
        fun onHint(hint: CharSequence)
    }
}
