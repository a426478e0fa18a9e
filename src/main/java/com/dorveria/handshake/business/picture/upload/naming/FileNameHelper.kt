package com.dorveria.handshake.business.picture.upload.naming

import java.util.UUID

/**
 * Names an uploaded picture so two uploads never share a storage key.
 */
object FileNameHelper {
    @JvmStatic
    fun createFileName(): String = "${System.currentTimeMillis()}_${UUID.randomUUID()}"
}
