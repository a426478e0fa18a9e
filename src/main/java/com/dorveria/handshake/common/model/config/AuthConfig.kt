package com.dorveria.handshake.common.model.config

import okhttp3.Credentials

/**
 * The API environment the app talks to ("apis-fd" is production; "test", "test-1".. are the test
 * environments the debug panel switches to) and the client credentials sent as Basic
 * authorization where no user token exists yet.
 */
object AuthConfig {

    private const val CLIENT_ID = "YOUR_CLIENT_ID"
    private const val CLIENT_SECRET = "YOUR_CLIENT_SECRET"

    @get:JvmName("authValueProperty")
    @set:JvmName("authValueProperty")
    var authValue: String = "apis-fd"

    @JvmStatic
    fun getAuthValue(): String = authValue

    @JvmStatic
    fun setAuthValue(value: String) {
        authValue = value
    }

    @JvmStatic
    fun getApiEnvironment(): String = authValue

    @get:JvmName("basicAuthHeaderProperty")
    val basicAuthHeader: String
        get() = Credentials.basic(CLIENT_ID, CLIENT_SECRET)

    @JvmStatic
    fun getBasicAuthHeader(): String = basicAuthHeader
}
