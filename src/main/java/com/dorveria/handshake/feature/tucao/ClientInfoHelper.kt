/*
 * Builds the byte payload describing the current user and device. getUserInfoString and
 * getClientInfo each produce an "&"-joined key=value string, and buildEncodedInfo merges them
 * before passing the result to StringBytes. Device details come from Build constants plus
 * NetworkUtils, DeviceInfoHelper and IpAddressUtils. User details come from UserSession, and only
 * while logged in.
 */
package com.dorveria.handshake.feature.tucao

import android.content.Context
import android.os.Build
import com.dorveria.handshake.device.DeviceInfoHelper
import com.dorveria.handshake.feature.common.model.helper.UserSession

object ClientInfoHelper {
    private const val SUPPORT_URL = "https://support.qq.com/product/PRODUCT_ID"
    private const val CLIENT_VERSION = "1.27.1"

    private fun getClientInfo(context: Context): String = buildClientInfo(
        netType = NetworkUtils.getNetworkType(context),
        imei = DeviceInfoHelper.getDeviceId(context),
        customInfo = IpAddressUtils.getLocalIpAddress(context)
    ).toString()

    private fun getUserInfoString(): String? {
        // Returns null instead of an empty string when logged out, so buildEncodedInfo uses the
        // client part alone.
        if (!UserSession.isLoggedIn()) return null
        return buildUserInfo(
            openId = UserSession.account?.uid,
            nickname = UserSession.account?.nickname,
            avatar = UserSession.account?.avatar
        ).toString()
    }

    @JvmStatic
    fun getSupportUrl(): String = SUPPORT_URL

    /**
     * Joins user info and client info with `&`, skipping empty parts;
     * null is encoded when both are empty.
     */
    @JvmStatic
    fun buildEncodedInfo(context: Context): ByteArray {
        val userInfo = getUserInfoString()
        val clientInfo = getClientInfo(context)
        val info = when {
            // buildClientInfo always begins with "clientInfo=", so clientInfo is never empty here.
            // A logged-out user, or an account whose uid, nickname and avatar are all null
            // (userInfo ""), yields just clientInfo. Otherwise the result looks like
            // "openid=7&nickname=Ann&clientInfo=...".
            userInfo.isNullOrEmpty() || clientInfo.isEmpty() -> if (userInfo.isNullOrEmpty()) clientInfo.ifEmpty { null } else userInfo
            else -> "$userInfo&$clientInfo"
        }
        return StringBytes.toBytes(info)
    }

    private fun buildClientInfo(
        netType: String?,
        imei: String?,
        customInfo: String?
    ): StringBuilder =
        StringBuilder().apply {
            append("clientInfo=").append(Build.BRAND).append(" ").append(Build.MODEL)
            append("&").append("os=").append("ANDROID")
            append("&").append("osVersion=").append(Build.VERSION.RELEASE)
            append("&").append("clientVersion=").append(CLIENT_VERSION)
            netType?.let { append("&").append("netType=").append(it) }
            imei?.let { append("&").append("imei=").append(it) }
            customInfo?.let { append("&").append("customInfo=").append(it) }
        }

    private fun buildUserInfo(
        openId: String?,
        nickname: String?,
        avatar: String?
    ): StringBuilder =
        StringBuilder().apply {
            openId?.let { append("openid=").append(it) }
            nickname?.let {
                // Checks the builder's own content, so "&" only separates fields: openId null with
                // nickname "Ann" gives "nickname=Ann" with no leading "&".
                if (isNotEmpty()) append("&")
                append("nickname=").append(it)
            }
            avatar?.let {
                if (isNotEmpty()) append("&")
                append("avatar=").append(it)
            }
        }
}
