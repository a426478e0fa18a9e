/*
 * Holds version data that Gson parses from the JSON returned by UpdateApi. Each field maps to the
 * key named in its SerializedName, and absent keys keep their defaults: null, 0 or false.
 */
package com.dorveria.handshake.update

import com.google.gson.annotations.SerializedName

class AppVersionInfo {

    @SerializedName("url")
    var url: String? = null

    @SerializedName("version_name")
    var versionName: String? = null

    @SerializedName("version")
    val version: Int = 0

    @SerializedName("least_version")
    val leastVersion: Int = 0

    @SerializedName("desc")
    val desc: String? = null

    /**
     * 是否强制更新
     */
    @SerializedName("force_update")
    var forceUpdate: Boolean = false
}
