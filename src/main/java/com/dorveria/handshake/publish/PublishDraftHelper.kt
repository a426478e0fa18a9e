/*
 * Keeps one post draft in memory and stores it as JSON under a single PrefsStore key. fillDraft
 * reloads the stored draft, drops pictures whose files no longer exist and passes the draft to a
 * publish state. saveDraft overwrites the in-memory fields, then writes them or removes the key
 * when both are empty. getDraft returns that same mutable object, so its fields change after each
 * fill or save.
 */
package com.dorveria.handshake.publish

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.square.model.PublishDraft
import com.dorveria.handshake.publish.state.PublishDraftState
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.bus.PrefsStore
import java.io.File

class PublishDraftHelper{
    private var draft = PublishDraft()
    private val gson: Gson = Gson()

    private class DraftTypeToken : TypeToken<PublishDraft>()
    companion object {
        private const val LOG_TAG = "PublishDraftHelper"
        private const val DRAFT_KEY = "draft_square_publish_content"
    }

    private fun restoreDraft() {
        val loaded = loadDraft()
        draft.content = loaded?.content
        draft.pictures = filterExistingFiles(loaded?.pictures)
    }

    private fun loadDraft(): PublishDraft? {
        return try {
            // Any exception, such as malformed JSON, is logged and treated as no stored draft,
            // which leaves content and pictures null.
            gson.fromJson(PrefsStore.instance.getString(DRAFT_KEY), DraftTypeToken().type)

        } catch (e: Exception) {
            DebugLog.debug(LOG_TAG, e.message)
            null
        }
    }

    fun fillDraft(publish: PublishDraftState?) {
        // The draft is restored even when publish is null, so getDraft matches storage afterwards.
        restoreDraft()
        publish?.apply {
            applyDraft(draft)
        }
    }

    fun getDraft():PublishDraft = draft

    fun saveDraft(content:String?,pictures:List<String>?) {
        draft.content = content
        draft.pictures = pictures
        // A draft with content "" and an empty picture list is never written; it removes the key
        // instead.
        if (draft.content.isNullOrEmpty() && draft.pictures.isNullOrEmpty()) {
            clearDraft()
        } else {
            writeDraft(draft)
        }
    }
    private fun writeDraft(draft: PublishDraft) {
        PrefsStore.instance.putString(DRAFT_KEY, Gson().toJson(draft))
    }
    fun clearDraft() {
        PrefsStore.instance.remove(DRAFT_KEY)
    }

    // 只保留本地文件仍然存在的图片
    private fun filterExistingFiles(pictureList: List<String>?): List<String>? {
        return pictureList?.filter {
            val uri = Uri.parse(it)
            val path = uri.path
            if (path != null) {
                val f = File(path)
                f.exists()
            } else {
                false
            }
        }
    }
}
