/*
 * Records microphone audio as raw 16-bit PCM into numbered segment files, reports the peak range
 * of each fixed-length block to a callback, and can join the segments into one file.
 * startRecording asks for permissions, then creates and starts an AudioRecord and posts
 * writeRecording to a private looper thread. That task reads until the recorder is no longer
 * recording, which stopRecording causes by releasing it. mergeAsync runs on the same thread, so it
 * waits behind any write loop still running. baseName, fileIndex and the min/max counters are
 * shared between these calls and carry over from one segment to the next.
 */
package com.dorveria.handshake.audio

import android.Manifest
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.HandlerThread
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.permission.PermissionRequester
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.audio.file.FileUtils
import com.dorveria.handshake.audio.file.StoragePaths
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class AudioRecordHelper(private val sampleRate: Int,
                        private val channelCount: Int) {

    private val tag = AudioRecordHelper::class.java.name
    private val audioSource = MediaRecorder.AudioSource.MIC
    private val channelConfig =
        if (channelCount == 1) {
            AudioFormat.CHANNEL_IN_MONO
        } else {
            AudioFormat.CHANNEL_IN_STEREO
        }
    private val audioFormat = AudioFormat.ENCODING_PCM_16BIT
    /**
     * Twice the platform minimum; each read asks for exactly this many bytes, so one read never
     * returns more than bufferSize.
     */
    private val bufferSize = 2 * AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)
    private var recorder: AudioRecord? = null
    /**
     * Started in init, with the handler bound to its looper; writing and merging run here one at a
     * time, in the order they were posted.
     */
    private val handlerThread = HandlerThread(tag)
    private val handler: Handler
    /**
     * Running block statistics; the opposite-extreme start values let the first sample replace
     * both max and min; they carry across reads and are cleared only when a block completes or a
     * fresh, non-append recording starts.
     */
    private var sampleCount = 0
    private var maxLeft = Int.MIN_VALUE
    private var minLeft = Int.MAX_VALUE
    private var maxRight = Int.MIN_VALUE
    private var minRight = Int.MAX_VALUE
    /**
     * Stays empty until the first non-append start, which makes mergeAsync emit null.
     */
    private var baseName = ""
    /**
     * Index of the newest segment; merging joins every index from 0 up to this value.
     */
    private var fileIndex = 0

    companion object FilePaths {

        fun getBaseDir(): String = StoragePaths.timestamp()

        /**
         * Builds the path of a named file in the audio/record cache folder with a PCM extension;
         * segment files and the merged file both use it.
         */
        fun getRecordFile(fileName: String): String =
                StoragePaths.getExternalCachePath("audio${File.separator}record", fileName, "PCM")
    }

    interface StartCallback {
        fun onResult(startFlag: Boolean)
    }

    interface StopCallback {
        fun onStopped()
    }

    init {
        handlerThread.start()
        handler = Handler(handlerThread.looper)
    }

    private fun createAudioRecord(): AudioRecord = AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize)

    private fun resetStats() {
        sampleCount = 0
        maxLeft = Int.MIN_VALUE
        minLeft = Int.MAX_VALUE
        maxRight = Int.MIN_VALUE
        minRight = Int.MAX_VALUE
    }

    fun release() {
        // quitSafely still delivers messages already due, but anything posted afterwards no longer
        // runs.
        handlerThread.quitSafely()
    }

    /**
     * The emission is moved onto the recording looper, so the merge starts only after the current
     * write loop returns; it emits null when nothing was recorded or the merge fails.
     */
    fun mergeAsync(): Observable<String?> =
            Observable.just<Void>(null)
                    .observeOn(AndroidSchedulers.from(handlerThread.looper))
                    .map {
                        if (baseName.isNotEmpty()) {
                            mergeSegmentsTo(baseName, fileIndex)
                        } else {
                            null
                        }
                    }

    fun startRecording(fragment: BaseFragment,
                       append: Boolean,
                       getAudioSampleRange: SampleRangeCallback,
                       callback: StartCallback?) {
        // Example: a fresh start writes "<base>-0", and two appends write "<base>-1" and
        // "<base>-2". The index advances before permission is known, so a failed start leaves a
        // gap that merging skips because that file does not exist.
        if (append) {
            ++fileIndex
        } else {
            baseName = getBaseDir()
            fileIndex = 0
        }
        PermissionRequester.requestPermissions(fragment, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe({
                    if (it) {
                        recorder = createAudioRecord()
                        // A recorder that failed to initialise, or that did not enter the
                        // recording state, is released and cleared so that stopRecording has
                        // nothing stale to release.
                        if (recorder?.state == AudioRecord.STATE_INITIALIZED) {
                            recorder?.startRecording()
                            if (recorder?.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                                callback?.onResult(true)
                                recorder?.let { recorder ->
                                    val fileName = "$baseName-$fileIndex"
                                    postWriteTask(recorder, append, fileName, getAudioSampleRange)
                                }
                            } else {
                                recorder?.release()
                                recorder = null
                                callback?.onResult(false)
                                fragment.showShortToast("请打开手机系统的设置，授权「示例」访问麦克风")
                            }
                        } else {
                            recorder?.release()
                            recorder = null
                            callback?.onResult(false)
                            fragment.showShortToast("请打开手机系统的设置，授权「示例」访问麦克风")
                        }
                    } else {
                        callback?.onResult(false)
                        fragment.showShortToast("请打开手机系统的设置，授权「示例」访问麦克风")
                    }
                }, RecordErrorAction(callback, fragment))
    }

    /**
     * Releasing from the caller's thread ends the write loop through its state check or an error
     * return; onStopped fires right away, so the writer may still be closing its file.
     */
    fun stopRecording(callback: StopCallback? = null) {
        recorder?.release()
        recorder = null
        callback?.onStopped()
    }

    private fun postWriteTask(recorder: AudioRecord, append: Boolean, fileName: String, sampleRangeCallback: SampleRangeCallback) {
        handler.post { writeRecording(recorder, append, fileName, sampleRangeCallback) }
    }

    /**
     * A duration of 0 or less turns range reporting off. Example: 44100 Hz at 100 ms gives 4410
     * frames per block. Frames are 4 bytes in stereo and 2 in mono, and trailing bytes that do not
     * make a whole frame are ignored.
     */
    private fun processBuffer(buffer: ByteArray, length: Int, sampleRangeCallback: SampleRangeCallback) {
        val duration = sampleRangeCallback.getChunkDurationMs()
        if (duration > 0) {
            val samplesPerBlock = sampleRate * duration / 1000
            if (channelConfig == AudioFormat.CHANNEL_IN_STEREO) {
                val frameCount = length / 4
                for (i in 0 until frameCount) {
                    processStereoFrame(buffer, i, samplesPerBlock, sampleRangeCallback)
                }
            } else {
                val frameCount = length / 2
                for (i in 0 until frameCount) {
                    processMonoFrame(buffer, i, samplesPerBlock, sampleRangeCallback)
                }
            }
        }
    }

    private fun writeRecording(recorder: AudioRecord, append: Boolean,
                               fileName: String,
                               sampleRangeCallback: SampleRangeCallback) {
        // When appending, the counters are kept, so a block that was only partly filled continues
        // into the new segment.
        if (!append) {
            resetStats()
        }
        val recordPath = getRecordFile(fileName)
        if (FileUtils.ensureFile(recordPath, true)) {
            val recordFile = File(recordPath)
            var outStream: FileOutputStream? = null
            try {
                // Opened without the append flag, so an existing file with this name is
                // overwritten.
                outStream = FileOutputStream(recordFile)
                val buffer = ByteArray(bufferSize)
                while (recorder.state == AudioRecord.STATE_INITIALIZED && recorder.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                    val ret = recorder.read(buffer, 0, bufferSize)
                    // Negative error codes end the loop; other values outside 0..bufferSize are
                    // only skipped.
                    when (ret) {
                        AudioRecord.ERROR_INVALID_OPERATION,
                        AudioRecord.ERROR_BAD_VALUE,
                        AudioRecord.ERROR_DEAD_OBJECT,
                        AudioRecord.ERROR -> break
                    }
                    if (ret in 0..bufferSize) {
                        outStream.write(buffer, 0, ret)
                        processBuffer(buffer, ret, sampleRangeCallback)
                    }
                }
                outStream.flush()
            } catch (e: FileNotFoundException) {
                DebugLog.debug(tag, e.message)
            } catch (e: IOException) {
                DebugLog.debug(tag, e.message)
            } finally {
                try {
                    outStream?.close()
                } catch (e: IOException) {
                    DebugLog.debug(tag, e.message)
                }
            }
        }
    }

    // Samples are 16-bit little-endian PCM
    private fun processMonoFrame(buffer: ByteArray, frameIndex: Int, samplesPerBlock: Int, sampleRangeCallback: SampleRangeCallback) {
        val offset = frameIndex * 2
        // The high byte sign-extends through toInt and the low byte is masked. For example, bytes
        // 0x00, 0x80 give -32768, and bytes 0xFF, 0x7F give 32767.
        val left = (buffer[offset + 1].toInt() shl 8) or (buffer[offset].toInt() and 0xFF)
        if (left > maxLeft) maxLeft = left
        if (left < minLeft) minLeft = left
        sampleCount++
        if (sampleCount == samplesPerBlock) {
            sampleRangeCallback.onLeftRange(maxLeft, minLeft)
            resetStats()
        }
    }

    // Stereo frames hold the left sample followed by the right one, each 16-bit little-endian
    private fun processStereoFrame(buffer: ByteArray, frameIndex: Int, samplesPerBlock: Int, sampleRangeCallback: SampleRangeCallback) {
        val offset = frameIndex * 4
        val left = (buffer[offset + 1].toInt() shl 8) or (buffer[offset].toInt() and 0xFF)
        val right = (buffer[offset + 3].toInt() shl 8) or (buffer[offset + 2].toInt() and 0xFF)
        if (left > maxLeft) maxLeft = left
        if (left < minLeft) minLeft = left
        if (right > maxRight) maxRight = right
        if (right < minRight) minRight = right
        sampleCount++
        if (sampleCount == samplesPerBlock) {
            sampleRangeCallback.onLeftRange(maxLeft, minLeft)
            sampleRangeCallback.onRightRange(maxRight, minRight)
            resetStats()
        }
    }

    /**
     * segmentCount is inclusive. The merged file is named by the base name with no "-n" suffix, so
     * it does not overwrite any segment.
     */
    private fun mergeSegmentsTo(baseName: String, segmentCount: Int): String? {
        val outputPath = getRecordFile(baseName)
        if (FileUtils.ensureFile(outputPath, true)) {
            // This line sits outside the try, so an open failure escapes as an exception and
            // reaches mergeAsync subscribers as an error.
            val outputStream = FileOutputStream(File(outputPath))
            var index = 0
            try {
                while (index <= segmentCount) {
                    val segmentPath = getRecordFile("$baseName-$index")
                    val inputFile = File(segmentPath)
                    appendFile(inputFile, outputStream)
                    ++index
                }
            } catch (e: IOException) {
                // A partly written output file is left on disk when this returns null.
                flushAndClose(outputStream)
                return null
            }
            // The path is returned only when the final flush succeeds.
            if (flushAndClose(outputStream)) {
                return outputPath
            }
        }
        return null
    }

    /**
     * Copies in 4096-byte chunks. A missing file is skipped silently, while a read or write error
     * is logged and rethrown so the whole merge stops.
     */
    private fun appendFile(inputFile: File, outputStream: FileOutputStream) {
        if (inputFile.exists()) {
            val inputStream = FileInputStream(inputFile)
            val buffer = ByteArray(4096)
            try {
                var length = inputStream.read(buffer)
                while (length != -1) {
                    outputStream.write(buffer, 0, length)
                    length = inputStream.read(buffer)
                }
            } catch (e: IOException) {
                DebugLog.debug(tag, e.message)
                throw e
            } finally {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    DebugLog.debug(tag, e.message)
                }
            }
        }
    }

    /**
     * Returns true only if the flush worked; a failed close is logged and does not change the
     * result.
     */
    private fun flushAndClose(outputStream: FileOutputStream): Boolean {
        var success = false
        try {
            outputStream.flush()
            success = true
        } catch (e: IOException) {
            DebugLog.debug(tag, e.message)
        } finally {
            try {
                outputStream.close()
            } catch (e: IOException) {
                DebugLog.debug(tag, e.message)
            }
        }
        return success
    }
}
