/*
 * Builds the two display states for a user's online visibility, "on" and "off", each with fixed
 * text and hint, and reads or writes that setting through the account API. Both network calls
 * return cold Observables on the io scheduler, so nothing is sent until subscribed. Each response
 * UserDetail is turned into an item by its isShowOnline flag alone. Reporting a change to
 * analytics is a separate call that the caller makes itself.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.model4.UserSettings
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import rx.Observable
import rx.schedulers.Schedulers

object OnlineStatusHelper {
/**
 * Declared inside the object, so callers outside it must import
 * OnlineStatusHelper.getUserOnlineStatus, as both mappers do.
 */
fun UserDetail.getUserOnlineStatus(): OnlineStatusItem {
    return statusFromUserInfo(this)
}

fun getOnlineStatus(): OnlineStatusItem {
    return createOnlineStatus()
}

fun fetchOnlineStatus(): Observable<OnlineStatusItem> {
    return requestOnlineStatus()
}

fun getOfflineStatus(): OnlineStatusItem {
    return createOfflineStatus()
}

fun reportOnlineStatus(type: String) {
    reportOnlineStatusChange(type)
}

fun setOnlineStatus(type: String): Observable<OnlineStatusItem> {
    return updateOnlineStatus(type)
}

private fun reportOnlineStatusChange(type: String) {
    val sensorsAnalytics = SensorsAnalytics.getInstance()
    val properties = HashMap<String, Any>()
    properties["type"] = type
    sensorsAnalytics.track2("changeOnlineStatus", properties)
}


private fun createOnlineStatus(): OnlineStatusItem {
    return OnlineStatusItem(
            state = "on",
            text = "想聊天",
            hint = "向我的爪友显露在线"
    )
}

private fun requestOnlineStatus(): Observable<OnlineStatusItem> {
    return RetrofitClient.getInstance()
            .create(AccountApi::class.java)
            .getAccount(null)
            .subscribeOn(Schedulers.io())
            .map(OnlineStatusMapper)
}

private fun updateOnlineStatus(type: String): Observable<OnlineStatusItem> {
    return RetrofitClient.getInstance()
            .create(AccountApi::class.java)
            .updateAccount(null, UserSettings().also {
                // Only the exact string "on" turns showing online on; any other value, including
                // "On", turns it off.
                it.setIsShowOnline(type == "on")
            })
            .subscribeOn(Schedulers.io())
            .map(OnlineStatusRemoteMapper)
}

private fun statusFromUserInfo(userInfo: UserDetail): OnlineStatusItem {
    return if (userInfo.isShowOnline) {
        createOnlineStatus()
    } else {
        createOfflineStatus()
    }
}

private fun createOfflineStatus(): OnlineStatusItem {
    return OnlineStatusItem(
            state = "off",
            text = "今日隐身",
            hint = "不向爪友显示自己在线"
    )
}
}
