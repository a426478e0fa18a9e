/*
 * Converts a file of raw audio bytes into an AAC-LC track inside an MPEG-4 file using MediaCodec
 * and MediaMuxer. encode sets up the codec, the muxer and the per-run fields. It then alternates
 * feedInputBuffer, which copies one chunk of the file into a codec input buffer, with
 * drainOutputBuffers, which moves finished frames into the muxer. Once the file is exhausted, it
 * queues an end-of-stream buffer, drains until the codec reports the end, and then releases
 * everything.
 */
package com.dorveria.handshake.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.dorveria.handshake.audio.file.FileUtils;
import com.dorveria.handshake.common.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class AacEncoder {

    private static final String TAG = AacEncoder.class.getName();

    /**
     * Scratch array for file reads, grown to the largest input-buffer capacity seen and set to
     * null after each run.
     */
    private byte[] buffer;

    /**
     * Track index returned by addTrack, -1 until the output format arrives; these per-run fields
     * are reset in encode and shared with the helpers, so calls on one instance must not overlap.
     */
    private int trackIndex;
    /**
     * Presentation time in microseconds for the next written frame, counted here rather than taken
     * from the codec.
     */
    private long timeUs;
    /**
     * Set once muxer.start has run; it guards sample writes and muxer.stop during cleanup.
     */
    private boolean muxerStarted;
    private MediaCodec.BufferInfo bufferInfo;

    /**
     * Encodes the raw audio of the temp file to AAC and muxes it into an MPEG-4 file.
     */
    public boolean encode(String mediaTempPath, int sampleRate, int channelCount, String mediaOutputPath) {

        DebugLog.debug(TAG, "encode start >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

        long nanos = System.nanoTime();
        File mediaTempFile = new File(mediaTempPath);

        // Nothing is encoded unless the temp file exists and FileUtils.ensureFile returns true for
        // the output path; otherwise false is returned and only the timing is logged.
        boolean success = mediaTempFile.exists() && FileUtils.ensureFile(mediaOutputPath, true);
        if (success) {
        MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
        // 192 * 1000 gives 192000 bits per second.
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 192 /* kbps */ * 1000);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // Prefers an encoder matched to this exact format and falls back to any AAC encoder by
        // MIME type when none matches.
        String encoderName = new MediaCodecList(MediaCodecList.ALL_CODECS).findEncoderForFormat(mediaFormat);
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        FileInputStream inputStream = null;
            try {
                encoder = encoderName != null ? MediaCodec.createByCodecName(encoderName) : MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                encoder.configure(mediaFormat, null /* surface */, null /* crypto */,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
                encoder.start();

                muxer = new MediaMuxer(mediaOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                trackIndex = -1;
                muxerStarted = false;
                bufferInfo = new MediaCodec.BufferInfo();
                timeUs = 0;
                inputStream = new FileInputStream(mediaTempFile);
                // An empty array makes the first feed allocate one sized to the codec's input
                // buffer.
                buffer = new byte[0];

                // feedInputBuffer returns -1 once the file is exhausted, so each pass queues one
                // chunk and then drains whatever output is ready without waiting.
                while (feedInputBuffer(encoder, false, inputStream) != -1) {
                    drainOutputBuffers(encoder, false, muxer, sampleRate);
                }

                // Queues an empty end-of-stream buffer, then keeps polling until the codec flags
                // its final output buffer.
                feedInputBuffer(encoder, true, inputStream);
                drainOutputBuffers(encoder, true, muxer, sampleRate);
            } catch (IOException e) {
                DebugLog.debug(TAG, e.getMessage());
                success = false;
            } finally {
                if (encoder != null) {
                    encoder.stop();
                    encoder.release();
                }
                if (muxer != null) {
                    // MediaMuxer.stop throws if start never ran, which is the case when no output
                    // format was reported before a failure.
                    if (muxerStarted) {
                        muxer.stop();
                    }
                    muxer.release();
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        DebugLog.debug(TAG, e.getMessage());
                    }
                }
                bufferInfo = null;
                buffer = null;
            }
        }

        nanos = System.nanoTime() - nanos;
        // For example, 1500000000 ns gives 1.5 seconds.
        float seconds = ((float) nanos) / 1000000000f;
        DebugLog.debug(TAG, String.format("flag = %s, duration = %s S", success, seconds));
        DebugLog.debug(TAG, "encode end   >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

        return success;
    }

    /**
     * Waits for a free input buffer, then either fills it with the next chunk of the file or, when
     * endOfStream is set, queues it empty with the end-of-stream flag. Returns the number of bytes
     * read, or -1 at end of file; it always returns -1 in end-of-stream mode. Chunks are queued
     * with timestamp 0 because drainOutputBuffers assigns output timestamps.
     */
    private int feedInputBuffer(MediaCodec encoder, boolean endOfStream, FileInputStream inputStream) throws IOException {
        int bytesRead = -1;

        int inputBufferIndex = encoder.dequeueInputBuffer(-1 /* timeoutUs */);
        if (inputBufferIndex != -1) {
            ByteBuffer inputByteBuffer = encoder.getInputBuffer(inputBufferIndex);
            if (inputByteBuffer == null) {
                throw new IllegalStateException("inputByteBuffer = null");
            }
            if (endOfStream) {
                inputByteBuffer.clear();
                inputByteBuffer.limit(0);
                encoder.queueInputBuffer(inputBufferIndex, 0 /* offset */, 0 /* size */,
                    0 /* presentationTimeUs */, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                int capacity = inputByteBuffer.capacity();
                // For example, an empty array and a capacity of 8192 allocate 8192 bytes, so a
                // single read can fill the whole input buffer.
                if (capacity > this.buffer.length) {
                    this.buffer = new byte[capacity];
                }
                bytesRead = inputStream.read(this.buffer);
                // A read may be shorter than the buffer, so the queued size is the actual count;
                // at end of file nothing is queued.
                if (bytesRead != -1) {
                    inputByteBuffer.clear();
                    inputByteBuffer.put(this.buffer, 0 /* offset */, bytesRead);
                    inputByteBuffer.limit(bytesRead);

                    encoder.queueInputBuffer(inputBufferIndex, 0 /* offset */, bytesRead /* size */,
                        0 /* presentationTimeUs */, 0 /* flags*/);
                }
            }
        } else {
            throw new IllegalStateException(String.format("inputBufferIndex = %s", inputBufferIndex));
        }

        return bytesRead;
    }

    /**
     * Pulls ready output buffers without waiting. With endOfStream false, it stops at the first
     * try-again result; with it true, it polls until a buffer carries the end-of-stream flag. The
     * first format change adds the track and starts the muxer, and a second format change throws.
     */
    private void drainOutputBuffers(MediaCodec encoder, boolean endOfStream, MediaMuxer muxer, int sampleRate) {
        while (true) {
            int outputBufferIndex = encoder.dequeueOutputBuffer(this.bufferInfo, 0 /* timeoutUs */);
            if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                }
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (muxerStarted) {
                    throw new IllegalStateException("mediaMuxerStarted = true");
                }

                trackIndex = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
                muxerStarted = true;
            } else if (outputBufferIndex >= 0) {
                ByteBuffer outputByteBuffer = encoder.getOutputBuffer(outputBufferIndex);
                if (outputByteBuffer == null) {
                    throw new IllegalStateException("outputByteBuffer = null");
                }
                // Codec-config buffers are not written as samples; the muxer receives that data
                // through the format passed to addTrack.
                if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    this.bufferInfo.size = 0;
                }
                if (this.bufferInfo.size != 0) {
                    if (!muxerStarted) {
                        throw new IllegalStateException("mediaMuxerStarted = false");
                    }
                    outputByteBuffer.position(this.bufferInfo.offset);
                    outputByteBuffer.limit(this.bufferInfo.offset + this.bufferInfo.size);
                    // each AAC frame holds 1024 samples
                    this.bufferInfo.presentationTimeUs = timeUs;
                    // Microseconds per 1024-sample frame in integer division: 1024000000 / 44100
                    // gives 23219, and at 48000 Hz it gives 21333.
                    timeUs += 1024000000 / sampleRate;

                    muxer.writeSampleData(trackIndex, outputByteBuffer, this.bufferInfo);
                }
                // Each output buffer goes back to the codec, whether or not it was written.
                encoder.releaseOutputBuffer(outputBufferIndex, false /* render */);
                if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }
}
