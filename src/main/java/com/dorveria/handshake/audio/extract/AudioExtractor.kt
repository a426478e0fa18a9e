/*
 * Decodes the first audio track of a media file and writes the decoder's output bytes to a file.
 * Only samples whose timestamps fall inside a microsecond window are decoded. extractAudio checks
 * both paths, finds the track with MediaExtractor and hands the extractor to writeTrack. Only
 * after a successful write does it read the sample rate and channel count from the track format.
 * writeTrack runs a MediaCodec decoder in a loop that feeds one input sample and then drains all
 * ready output. Both methods log any exception, return null or false, and free the extractor and
 * codec in finally blocks.
 */
package com.dorveria.handshake.audio.extract

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import com.dorveria.handshake.audio.file.FileUtils
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.ZipData3 as Triple
import java.io.File
import java.io.FileOutputStream

object AudioExtractor {
    /**
     * Returns a ZipData3 (imported as Triple) of the output path, sample rate and channel count.
     * It returns null when the input is missing, the output file cannot be ensured, no track has
     * an audio MIME type, writeTrack fails or any call throws.
     */
    fun extractAudio(mediaFilePath: String, startTimeUs: Long, endTimeUs: Long, pcmFilePath: String): Triple<String, Int, Int>? {
        val mediaFileExists = FileUtils.exists(mediaFilePath)
        if (!mediaFileExists || !FileUtils.ensureFile(pcmFilePath, true)) {
            return null
        }
        val mediaExtractor = MediaExtractor()
        var audioTrackIndex = -1
        var sampleRate = 0
        var channelCount = 0
        try {
            mediaExtractor.setDataSource(mediaFilePath)
            val n = mediaExtractor.trackCount
            // Takes the first track whose MIME type starts with audio/. Later audio tracks and
            // tracks with no MIME string are passed over.
            for (i in 0 until n) {
                val mediaFormat = mediaExtractor.getTrackFormat(i)
                val mimeType = mediaFormat.getString(MediaFormat.KEY_MIME)
                if (mimeType != null) {
                    if (mimeType.startsWith("audio/")) {
                        audioTrackIndex = i
                        break
                    }
                }
            }
            if (audioTrackIndex == -1) {
                return null
            }
            val writeSuccess = writeTrack(mediaExtractor, audioTrackIndex, startTimeUs, endTimeUs, pcmFilePath)
            if (!writeSuccess) {
                return null
            }
            // Rate and channel count come from the extractor's track format, not from the
            // decoder's output format.
            val mediaFormat = mediaExtractor.getTrackFormat(audioTrackIndex)
            sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        } catch (e: Exception) {
            DebugLog.debug("AudioExtractor", e.message)
            return null
        } finally {
            mediaExtractor.release()
        }
        return Triple(pcmFilePath, sampleRate, channelCount)
    }

    private fun writeTrack(mediaExtractor: MediaExtractor, audioTrackIndex: Int, startTimeUs: Long, endTimeUs: Long, pcmFilePath: String): Boolean {
        var fos: FileOutputStream? = null
        var codec: MediaCodec? = null
        return try {
            mediaExtractor.selectTrack(audioTrackIndex)
            val mediaFormat = mediaExtractor.getTrackFormat(audioTrackIndex)
            val mimeType = mediaFormat.getString(MediaFormat.KEY_MIME) ?: return false
            val mediaCodec = MediaCodec.createDecoderByType(mimeType)
            codec = mediaCodec
            mediaCodec.configure(mediaFormat, null, null, 0)
            mediaCodec.start()
            fos = FileOutputStream(File(pcmFilePath))
            val fs = fos
            var inputEnd = false
            var outputEnd = false
            while (!outputEnd) {
                if (!inputEnd) {
                    // A timeout of -1 blocks until the decoder frees an input buffer.
                    val inputIndex = mediaCodec.dequeueInputBuffer(-1)
                    val inputBuffer = mediaCodec.getInputBuffer(inputIndex)
                    if (inputBuffer != null) {
                        // Each sample is copied into the buffer first. Its timestamp then decides
                        // whether it is queued with its size, queued empty, or replaced by end of
                        // stream.
                        val sampleSize = mediaExtractor.readSampleData(inputBuffer, 0)
                        val sampleTimeUs = mediaExtractor.sampleTime
                        if (sampleSize >= 0) {
                            // A sample before the window is skipped by advancing the extractor and
                            // returning the buffer with size 0. With startTimeUs 2000000, a sample
                            // at 1500000 is handled this way.
                            if (sampleTimeUs < startTimeUs) {
                                mediaExtractor.advance()
                                mediaCodec.queueInputBuffer(inputIndex, 0, 0, 0, 0)
                            } else if (sampleTimeUs > endTimeUs) {
                                mediaCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                                inputEnd = true
                            } else {
                                mediaExtractor.advance()
                                mediaCodec.queueInputBuffer(inputIndex, 0, sampleSize, 0, 0)
                            }
                        } else {
                            // A negative size means the extractor has no more samples, so end of
                            // stream is sent even if endTimeUs was never reached.
                            mediaCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputEnd = true
                        }
                    }
                }
                if (!outputEnd) {
                    val bufferInfo = MediaCodec.BufferInfo()
                    // Drain every output buffer that is ready before feeding more input
                    while (true) {
                        val outputIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0)
                        if (outputIndex < 0) {
                            // Any negative index, including try-again or format-change codes, ends
                            // this drain pass. bufferInfo is new for each pass, so these flags
                            // belong to the last buffer dequeued in this pass and are 0 if none
                            // was.
                            outputEnd = bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                            break
                        }
                        val decodedBuffer = mediaCodec.getOutputBuffer(outputIndex)
                        if (decodedBuffer != null) {
                            // Copies bufferInfo.size bytes from the buffer's current position;
                            // bufferInfo.offset is not applied.
                            val decodedBytes = ByteArray(bufferInfo.size)
                            decodedBuffer.get(decodedBytes)
                            decodedBuffer.clear()
                            fs.write(decodedBytes)
                        }
                        // Every dequeued buffer is released without rendering, whether or not its
                        // bytes were written, so the decoder can reuse it.
                        mediaCodec.releaseOutputBuffer(outputIndex, false)
                    }
                }
            }
            fs.flush()
            true
        } catch (e: Exception) {
            DebugLog.debug("AudioExtractor", e.message)
            false
        } finally {
            // Each cleanup step has its own try, so a failing close or stop does not keep the
            // codec from being released.
            try {
                fos?.close()
            } catch (e: Exception) {
                DebugLog.debug("AudioExtractor", e.message)
            }
            try {
                codec?.stop()
            } catch (e: Exception) {
                DebugLog.debug("AudioExtractor", e.message)
            }
            codec?.release()
        }
    }
}
