/*
 * Holds one round's outcome for SpyResultDialog: the word, the captain and player lists, a
 * description and the isWin flag. The dialog saves it as JSON with Gson and restores it from that
 * JSON.
 */
package com.dorveria.handshake.feature.spy.view.dialog

import com.dorveria.handshake.feature.spy.model.SpyUser

class SpyResult(
        val word: String?,
        val captains: List<SpyUser>?,
        val description: String?,
        val players: List<SpyUser>?,
        val isWin: Boolean
) {

    /**
     * Null when captains is null or empty.
     */
    val captain: SpyUser?
        get() = captains?.firstOrNull()
}
