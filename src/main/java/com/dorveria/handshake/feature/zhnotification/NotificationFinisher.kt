/*
 * Callback a banner fragment calls to have itself dismissed.
 */
package com.dorveria.handshake.feature.zhnotification

interface NotificationFinisher {

    fun finish()
}
