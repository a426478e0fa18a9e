/*
 * Any TabDefaults event triggers a config fetch regardless of its content; the fetching guard can
 * still skip it.
 */
package com.dorveria.handshake.feature.onlineconfig.controller.helper

import com.dorveria.handshake.resource.holder.TabDefaults

internal object ConfigEventAction : rx.functions.Action1<TabDefaults> {

    override fun call(data: TabDefaults) {
        AppOnlineConfigHelper.fetchConfig()
    }
}
