package com.dorveria.handshake.notification

import cn.jpush.android.api.JPushInterface
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.feature.common.model.helper.UserSession

/**
 * Ties this installation's push registration to the signed-in account: the user id becomes the
 * push alias, so pushes addressed to the user reach this device.
 */
object PushInitializer {

    val INSTANCE: PushInitializer get() = this

    fun registerInstallation() {
        val userId = UserSession.account?.uid
        if (userId.isNullOrEmpty()) return
        // 10002 is the sequence number of the alias request, as in PushManager
        JPushInterface.setAlias(ContextHolder.applicationContext, 10002, userId)
    }
}
