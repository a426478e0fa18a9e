package com.dorveria.handshake.module.search.data.event;

/**
 * Posted when the sort row changes. objectId names the result list it is meant for; searchMode is
 * the selected sort order, null for the default order.
 */
public class SearchModeEvent {
    private final int objectId;
    private final String searchMode;

    public SearchModeEvent(int objectId, String searchMode) {
        this.objectId = objectId;
        this.searchMode = searchMode;
    }

    public int getObjectId() {
        return objectId;
    }

    public int getTargetId() {
        return objectId;
    }

    public String getSearchMode() {
        return searchMode;
    }

    public String getMode() {
        return searchMode;
    }
}
