package com.dorveria.handshake.module.me.helper

object LocalFileChecker {
fun hasFileUri(uris: List<String>?): Boolean {
    if (uris == null || uris.isEmpty()) return false
    return uris.any { it.startsWith("file://") }
}
}
