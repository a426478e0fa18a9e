/*
 * A user counts as active exactly when UserInfoValidator does not mark it invalid.
 * UserInfoPresenter uses this to accept or reject accounts.
 */
@file:JvmName("UserStatusChecker")

package com.dorveria.handshake.feature.maskedball.view.helper

import com.dorveria.handshake.feature.maskedball.model.chat.UserInfoValidator
import com.dorveria.handshake.model4.UserDetail

fun isActive(userInfo: UserDetail): Boolean {
    return isActiveInternal(userInfo)
}

private fun isActiveInternal(userInfo: UserDetail): Boolean {
    return !UserInfoValidator.isInvalidUser(userInfo)
}
