/*
 * Rx mapping function that turns a fetched UserDetail into the on or off item by its isShowOnline
 * flag.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import com.dorveria.handshake.feature.maskedball.view.helper.OnlineStatusHelper.getUserOnlineStatus
import com.dorveria.handshake.model4.UserDetail
import rx.functions.Func1

object OnlineStatusMapper : Func1<UserDetail, OnlineStatusItem> {
    override fun call(it: UserDetail): OnlineStatusItem {
        return it.getUserOnlineStatus()
    }
}
