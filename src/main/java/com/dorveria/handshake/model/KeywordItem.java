/*
 * Immutable search keyword entry holding the page id it belongs to, the keyword text, a hot flag
 * and a category. It has no setters, and the three-argument constructor marks every item created
 * through it as hot.
 */
package com.dorveria.handshake.model;

public final class KeywordItem{


    private final int pageId;
    private final String keyword;
    private final boolean hot;


    private final String category;

    public KeywordItem(int pageId, String keyword, String category){
        // Forwards with hot set to true.
        this(pageId, keyword, true, category);

    }

    public KeywordItem(int pageId, String keyword, boolean hot, String category) {
        this.pageId = pageId;
        this.keyword = keyword;
        this.hot = hot;
        this.category = category;
    }


    public String getKeyword() {
        return keyword;
    }

    public String getCategory() {
        return category;
    }


    public int getPageId() {
        return pageId;
    }

    public boolean isHot() {
        return hot;
    }
}
