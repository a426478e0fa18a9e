package com.dorveria.handshake.modules.search.data.event;

/**
 * A keyword chosen on the search page with the given key. isFillEditText tells whether the keyword
 * is also put into the search box; searchWay is its source ("input", "history", "guess", "auto").
 */
public class SearchKeyWordEvent {
    private final int key;
    private final String keyWord;
    private final boolean fillEditText;
    private final String searchWay;

    public SearchKeyWordEvent(int key, String keyWord, String searchWay) {
        this(key, keyWord, true, searchWay);
    }

    public SearchKeyWordEvent(int key, String keyWord, boolean fillEditText, String searchWay) {
        this.key = key;
        this.keyWord = keyWord;
        this.fillEditText = fillEditText;
        this.searchWay = searchWay;
    }

    public int getKey() {
        return key;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public boolean isFillEditText() {
        return fillEditText;
    }

    public String getSearchWay() {
        return searchWay;
    }
}
