/*
 * Saved draft text stored under a fixed draftId; two drafts match when their draftIds are equal,
 * whatever their content.
 */
package com.dorveria.handshake.feature.maskedball.model

import com.dorveria.handshake.common.json.JsonListStore.Matchable as Matchable

class DraftMessage(val draftId: String) : Matchable {
    var content: String? = null

    override fun matches(other: Matchable?): Boolean {
        if (this === other) return true
        return (other as? DraftMessage)?.draftId == draftId
    }
}
