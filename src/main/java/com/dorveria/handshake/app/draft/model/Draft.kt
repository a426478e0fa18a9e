package com.dorveria.handshake.app.draft.model

import com.dorveria.handshake.common.json.JsonListStore

/**
 * Unsent text kept for the editor with this id; drafts with the same id are for the same editor.
 */
class Draft(val id: String) : JsonListStore.Matchable {
    var content: String? = null

    override fun matches(item: JsonListStore.Matchable?): Boolean = item is Draft && item.id == id
}
