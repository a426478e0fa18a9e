/*
 * Base for banner fragments, holding the finisher that dismisses them.
 */
package com.dorveria.handshake.feature.zhnotification

import com.dorveria.handshake.common.view.fragment.FDFragment

abstract class BaseNotificationFragment : FDFragment() {

    var finisher: NotificationFinisher? = null
}
