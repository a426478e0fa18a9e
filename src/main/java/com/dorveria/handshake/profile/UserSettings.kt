/*
 * Holds settings-screen state: notification flags, phone number, WeChat nickname, friend remark,
 * cache size and apply visibility, mapped by Gson to snake_case keys. Values are read and written
 * through explicit get/set pairs. clear, from ListMarker, resets only the nullable fields. Mobile
 * number and WeChat nickname start as the string "- -" but are null after clear, so code
 * displaying them must handle both.
 */
package com.dorveria.handshake.profile

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.common.model.bus.ListMarker

class UserSettings : ListMarker {
    @SerializedName("is_receive_square_friend_notification_enabled")
    private val isReceiveSquareFriendNotificationEnabled = false

    @SerializedName("is_receive_square_notification_enabled")
    private var isReceiveSquareNotificationEnabled = false

    @SerializedName("is_receive_chat_notification_enabled")
    private var isReceiveChatNotificationEnabled = false

    /**
     * Nullable, unlike the other flags, so it starts as null and clear returns it to null rather
     * than false.
     */
    @SerializedName("is_notification_enabled")
    private var isNotificationEnabled: Boolean? = null

    // 手机号
    @SerializedName("mobile_number")
    private var mobileNumber: String? = "- -"

    /**
     * Defaults to true, and clear does not reset it.
     */
    @SerializedName("is_show_apply")
    private var isShowApply: Boolean = true

    @SerializedName("friend_remark")
    private var friendRemark: String? = null

    @SerializedName("cache_size")
    private var cacheSize: String? = null

    @SerializedName("wechat_nickname")
    private var wechatNickname: String? = "- -"
    /**
     * Resets the five nullable fields to null and leaves every Boolean flag as it was.
     */
    override fun clear() {
        mobileNumber = null
        wechatNickname = null
        isNotificationEnabled = null
        friendRemark = null
        cacheSize = null
    }

    fun getReceiveChatNotificationEnabled(): Boolean {
        return isReceiveChatNotificationEnabled
    }

    fun setReceiveChatNotificationEnabled(receiveChatNotificationEnabled: Boolean) {
        isReceiveChatNotificationEnabled = receiveChatNotificationEnabled
    }

    fun getReceiveSquareNotificationEnabled(): Boolean {
        return isReceiveSquareNotificationEnabled
    }

    fun setReceiveSquareNotificationEnabled(receiveSquareNotificationEnabled: Boolean) {
        isReceiveSquareNotificationEnabled = receiveSquareNotificationEnabled
    }

    fun getNotificationEnabled(): Boolean? {
        return isNotificationEnabled
    }

    fun getMobileNumber(): String? {
        return mobileNumber
    }

    fun setMobileNumber(mobileNumber: String?) {
        this.mobileNumber = mobileNumber
    }

    fun getShowApply(): Boolean {
        return isShowApply
    }

    fun setShowApply(showApply: Boolean) {
        isShowApply = showApply
    }

    fun setNotificationEnabled(isNotificationEnabled: Boolean?) {
        this.isNotificationEnabled = isNotificationEnabled
    }

    fun getFriendRemark(): String? {
        return friendRemark
    }

    fun setFriendRemark(friendRemark: String?) {
        this.friendRemark = friendRemark
    }

    fun getWechatNickname(): String? {
        return wechatNickname
    }

    fun setWechatNickname(wechatNickname: String?) {
        this.wechatNickname = wechatNickname
    }

    fun setCacheSize(cacheSize: String?) {
        this.cacheSize = cacheSize
    }

    fun getCacheSize(): String? {
        return cacheSize
    }

    companion object
}
