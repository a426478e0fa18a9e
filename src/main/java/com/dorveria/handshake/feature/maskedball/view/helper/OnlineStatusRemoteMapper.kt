/*
 * Maps the UserDetail returned after an account update into the on or off item, using the same
 * rule as the fetch.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import com.dorveria.handshake.feature.maskedball.view.helper.OnlineStatusHelper.getUserOnlineStatus
import com.dorveria.handshake.model4.UserDetail
import rx.functions.Func1

object OnlineStatusRemoteMapper : Func1<UserDetail, OnlineStatusItem> {
    override fun call(it: UserDetail): OnlineStatusItem {
        return it.getUserOnlineStatus()
    }
}
