package com.dorveria.handshake.feature.chat.model

/**
 * Describes a recorded audio file by type, path and duration.
 */
class AudioFileInfo(val type: Int, val filePath: String, val duration: Long)
