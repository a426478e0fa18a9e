/*
 * Keeps the last open-ad id in PrefsStore under a key chosen by the newbie flag, and wraps
 * OpenAdWorkNode as a work node.
 */
package com.dorveria.handshake.feature.homepage.controller

import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.workflow.WorkNode

object OpenAdSettings {
    fun getOpenAdId(isNewbie: Boolean): String? {
        return readOpenAdId(isNewbie)
    }

    private fun readOpenAdId(isNewbie: Boolean): String? {
        return PrefsStore
            .getString(if(isNewbie) "open_ad_id_for_home_newbie" else "open_ad_id",null)
    }

    fun saveOpenAdId(isNewbie: Boolean, openAdId: Int?) {
        // Stored as the Int's decimal string, so 42 becomes "42", which is the form OpenAdIdFilter
        // compares against.
        PrefsStore
            .putString(if(isNewbie) "open_ad_id_for_home_newbie" else "open_ad_id",openAdId?.toString())
    }

    fun createWorkNode(): WorkNode {
        return WorkNode(1, OpenAdWorkNode())
    }
}
