/*
 * Maps a keyword suggestion list to its first item's keyword, giving null for a null or empty
 * list.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import com.dorveria.handshake.boards.model.KeywordSuggestion
import rx.functions.Func1

internal object FirstTopicIdMapper : Func1<List<KeywordSuggestion>?, String?> {

    override fun call(idList: List<KeywordSuggestion>?): String? {
        return idList ?.firstOrNull() ?.keyword
    }
}
