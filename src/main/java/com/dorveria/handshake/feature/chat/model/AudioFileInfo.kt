package com.dorveria.handshake.feature.chat.model

/**
 * Describes a recorded audio file by pageId, path and duration.
 */
class AudioFileInfo(val pageId: Int, val filePath: String, val duration: Long)
