/*
 * Maps a user's detail to the inverse of its hideAvatar flag, or null when that flag is null.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import com.dorveria.handshake.model4.UserDetail as UserInfo
import rx.functions.Func1

internal object InverseFlagMapper : Func1<UserInfo, Boolean?> {

    override fun call(userInfo: UserInfo): Boolean? {
        return userInfo.hideAvatar?.not()
    }
}
