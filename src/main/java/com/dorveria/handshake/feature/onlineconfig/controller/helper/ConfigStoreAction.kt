/*
 * Stores the board's first value as the config; a null board or an empty values list sets config
 * to null, replacing any earlier value.
 */
package com.dorveria.handshake.feature.onlineconfig.controller.helper

import com.dorveria.handshake.boards.model.Board
import com.dorveria.handshake.boards.model.FeatureConfig

internal object ConfigStoreAction : rx.functions.Action1<Board<FeatureConfig>?> {

    override fun call(data: Board<FeatureConfig>?) {
        AppOnlineConfigHelper.config = data?.values?.firstOrNull()
    }

}
