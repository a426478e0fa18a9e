package com.dorveria.handshake.feature.file.remote

import org.json.JSONObject

/**
 * A finished upload: the stored key, the server's JSON reply and the domain the file is served from.
 */
class UploadResult(val key: String?, val json: JSONObject?, val domain: String?) {

    /** Where the uploaded file can be read: the domain followed by the key. */
    fun getUrl(): String = "${domain?.trimEnd('/').orEmpty()}/${key.orEmpty()}"
}
