package com.dorveria.handshake.module.search.data.event;

/**
 * Posted when a tab of the search result pager is selected. objectId is the pager's page id and
 * tabType the type of the selected tab ("mentor", "topic", ...).
 */
public class SearchTabSelectedEvent {
    private final int objectId;
    private final String tabType;

    public SearchTabSelectedEvent(int objectId, String tabType) {
        this.objectId = objectId;
        this.tabType = tabType;
    }

    public int getObjectId() {
        return objectId;
    }

    public int getTargetId() {
        return objectId;
    }

    public String getTabType() {
        return tabType;
    }
}
