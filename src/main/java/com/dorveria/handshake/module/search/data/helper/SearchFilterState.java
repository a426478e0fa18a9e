package com.dorveria.handshake.module.search.data.helper;

/**
 * The sort and filter choices of a search result list, read by its sort row and filter dialog and
 * written when a sort or filter event arrives. A null value means no choice was made.
 */
public interface SearchFilterState {

    String getSortOrder();

    Integer getMinPrice();

    Integer getMaxPrice();

    String getCity();

    String getRatingLevel();

    String getSortType();

    String getCategory();

    String getPriceLevel();

    String getGender();

    Boolean getOnlineOnly();

    /** True when any filter (not the sort order) is set. */
    boolean hasFilter();

    void setSearchMode(String searchMode);

    void setCondition(String condition);

    void setFilterValue(Object value);
}
