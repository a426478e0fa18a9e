package com.dorveria.handshake.modules.audio.record

import com.dorveria.handshake.audio.AudioHandleHelper
import com.dorveria.handshake.business.picture.model.PictureItem
import com.dorveria.handshake.business.picture.upload.client.PictureUploadClient
import com.dorveria.handshake.common.model.ZipData3
import rx.Observable
import java.io.File

/**
 * Turns a recorded PCM file into a voice message file and uploads it. Emits the local file, the
 * uploaded item and the duration in milliseconds.
 */
class VoiceUploader {

    private val encoder = AudioHandleHelper()

    fun upload(pcmPath: String, sampleRate: Int, channelCount: Int): Observable<ZipData3<String, PictureItem, Long>> =
        encoder.compressPcmFile(pcmPath, sampleRate, channelCount).flatMap { encoded ->
            PictureUploadClient.upload(File(encoded.first)).map { ZipData3(encoded.first, it, encoded.second) }
        }

    fun release() {
        encoder.release()
    }
}
