/*
 * Builds the request headers in a new map on every call. The headers cover the platform, the
 * channel, authorization, the device id from the application context and the current user key.
 */
package com.dorveria.handshake.network.util

import com.dorveria.handshake.common.json.ChannelHolder
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.config.AuthConfig
import com.dorveria.handshake.common.util2.CurrentUserUtils
import com.dorveria.handshake.device.DeviceInfoHelper
import com.dorveria.handshake.feature.common.model.helper.UserSession

object CommonHeaders {

  @JvmStatic
  fun buildHeaders(): Map<String, String> {
    // A new map is created per call, so a caller can change its copy without affecting later
    // calls.
    val headers = HashMap<String, String>()
    headers["client-source"] = "android"
    // A null channel is sent as an empty string.
    headers["client-channel"] = ChannelHolder.instance.channel.orEmpty()
    val authToken = UserSession.getAuthToken()
    // A null or empty session token falls back to AuthConfig.basicAuthHeader. Otherwise the token
    // gets a "JWT " prefix, so token "abc" yields "JWT abc".
    headers["Authorization"] = if (authToken == null || authToken.isEmpty())
      AuthConfig.basicAuthHeader
    else
      "JWT " + authToken
    val imid: String = DeviceInfoHelper.getDeviceId(ContextHolder.instance.applicationContext)
    headers["imid"] = imid
    val uid: String = CurrentUserUtils.getCurrentUserKey()
    headers["uid"] = uid
    return headers
  }
}
