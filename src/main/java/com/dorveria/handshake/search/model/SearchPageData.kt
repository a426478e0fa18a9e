/*
 * Holds the search page's hint, hot words and history keywords, mapped from JSON by Gson field
 * names; the history is first taken from SearchHistory at construction. Adding or removing a
 * keyword copies the list before changing it. clear hands the history to SearchHistory before
 * emptying every field.
 */
package com.dorveria.handshake.search.model

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.common.model.bus.ListMarker
import com.dorveria.handshake.search.history.SearchHistory

class SearchPageData : ListMarker {

    @SerializedName("hot_word_list")
    private var hotWordList: MutableList<String>? = null

    fun setHotWordList(hotWordList: MutableList<String>?) {
        // Keeps at most the first 10 words, e.g. 15 in gives 10; subList is a view backed by the
        // list passed in.
        this.hotWordList = hotWordList?.subList(0, Math.min(hotWordList.size, 10))
    }

    @SerializedName("hint")
    private var hint: String? = null

    @SerializedName("history_key_word_list")
    private var historyKeyWordList: MutableList<String>? = SearchHistory.getInstance().history

    fun setHint(hint: String?) {
        this.hint = hint
    }

    fun getHint(): String? {
        return hint
    }

    fun getHistoryKeyWordList(): MutableList<String>? {
        return historyKeyWordList
    }

    fun getHotWordList(): MutableList<String>? {
        return hotWordList
    }

    fun clearHistory() {
        // Only the in-memory list is reset here; nothing is saved to SearchHistory.
        historyKeyWordList = mutableListOf()
    }

    fun addHistoryKeyWord(keyword: String?): Boolean {
        val keyword = keyword ?: return false
        if (keyword.isEmpty()) return false
        val newKeyWord = keyword.trim()
        if (newKeyWord.isEmpty()) return false

        val list = historyKeyWordList?.let { ArrayList(it) } ?: ArrayList<String>()

        // 按照搜索词去重，重复的删掉
        list.removeAll { it == newKeyWord }
        // Example: [a,b,c,d,e] plus "c" gives [c,a,b,d,e]; plus "f" gives [f,a,b,c,d] once the
        // last entry is dropped.
        list.add(0, newKeyWord)

        // 最多只保留 5 条
        while (list.size > 5) {
            list.removeAt(list.size - 1)
        }

        historyKeyWordList = list
        return true
    }

    /** Removes every entry of the keyword; false when it was not in the history. */
    fun removeHistoryKeyWord(keyword: String?): Boolean {
        val list = historyKeyWordList?.let { ArrayList(it) } ?: return false
        if (!list.removeAll { it == keyword }) return false
        historyKeyWordList = list
        return true
    }

    override fun clear() {
        hint = null
        // The history goes to saveHistory while it still holds its entries, before the clear below
        // empties that same list.
        historyKeyWordList?.let { SearchHistory.getInstance().saveHistory(it) }
        historyKeyWordList?.clear()
        historyKeyWordList = null
        hotWordList?.clear()
        setHotWordList(null)
    }

    companion object
}
