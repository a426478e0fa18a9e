package com.dorveria.handshake.common.storage

import com.dorveria.handshake.common.json.JsonListStore

/**
 * Unsent drafts kept under one key; a draft is found again through its Matchable (the same
 * editor target), so load returns the stored copy of the draft passed in, or null.
 */
class DraftStore<T : JsonListStore.Matchable>(storageKey: String) : JsonListStore<T>(storageKey) {

    fun load(draft: T): T? = findItem(draft)

    fun save(draft: T?) = putItem(draft)

    fun update(draft: T?) = putItem(draft)

    fun delete(draft: T?) = removeItem(draft)

    fun remove(draft: T?) = removeItem(draft)
}
