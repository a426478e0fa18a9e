/*
 * Persists the search keyword history as one JSON array of strings in PrefsStore under a fixed
 * key, using Gson to convert both ways. saveHistory replaces the whole stored list, and getHistory
 * reads it back. Both go through the singleton from getInstance, which keeps one shared Gson
 * instance.
 */
package com.dorveria.handshake.search.history;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorveria.handshake.common.model.bus.PrefsStore;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

/**
 * 搜索历史工具类
 *
 */
public final class SearchHistory{


    private final Gson gson = new Gson();

    // ====================
    // 单例
    // ====================

    public static SearchHistory getInstance() {
        return Holder.instance;
    }

    private SearchHistory() {
    }

    // ====================
    // 搜索历史
    // ====================

    public List<String> getHistory() {
        // Nothing stored, JSON that fails to parse, or JSON decoding to null all end as an empty
        // list, so callers never receive null.
        List<String> value = null;
        try {
            // The anonymous TypeToken subclass keeps the generic List<String> type so Gson can
            // decode into it.
            Type type = new TypeToken<List<String>>() {
            }.getType();
            value = gson.fromJson(PrefsStore.INSTANCE.getString("search_history_key_word_list", null), type);
        } catch (Exception e) {
        }
        // The empty list from Collections.emptyList cannot be modified, so callers who want to add
        // to it must copy it first.
        return value == null ? Collections.<String>emptyList() : value;
    }

    public void saveHistory(List<String> list) {
        // Overwrites the previous history entirely, so callers must pass the full list, including
        // any entries they want to keep.
        PrefsStore.INSTANCE.putString("search_history_key_word_list", gson.toJson(list));
    }

    // ====================
    // 持有者
    // ====================

    private static final class Holder {

        private static final SearchHistory instance = new SearchHistory();
    }
}
