package com.dorveria.handshake.model;

/**
 * Immutable; every field is fixed at construction.
 */
public final class KeywordItem{


    private final int rank;
    private final String keyword;
    private final boolean hot;


    private final String category;

    /**
     * Defaults hot to true; use the four-argument constructor for an item that is not hot.
     */
    public KeywordItem(int rank, String keyword, String category){
        this(rank, keyword, true, category);

    }

    public KeywordItem(int rank, String keyword, boolean hot, String category) {
        this.rank = rank;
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


    public int getRank() {
        return rank;
    }

    public boolean isHot() {
        return hot;
    }
}
