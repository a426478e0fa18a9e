/*
 * Two tables indexed by ApplicationDetailAdapter.ItemViewType ordinal give each listed view type a
 * code and are filled once when the class loads. Both cover the same types, except that only
 * itemTypes lists JOURNAL_LIST_ENTRY and MORE_MEMBERS_HINT.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter;

public final class ApplicationItemSwitchMap {

    /**
     * Numbers ten view types 1 to 10 in the listed order; it is sized by values().length, so every
     * ordinal is a valid index.
     */
    public static final int[] itemTypes = new int[ApplicationDetailAdapter.ItemViewType.values().length];

    /**
     * Skips JOURNAL_LIST_ENTRY and MORE_MEMBERS_HINT, which read 0 here, so later types get lower
     * codes than in itemTypes: WEB_VIEW is 8 there but 6 here, and PARLOR is 10 there but 8 here.
     */
    public static final int[] contentItemTypes = new int[ApplicationDetailAdapter.ItemViewType.values().length];

    static {
        itemTypes[ApplicationDetailAdapter.ItemViewType.APPLICATION_NAME.ordinal()] = 1;
        itemTypes[ApplicationDetailAdapter.ItemViewType.APPLICATION_HEAD_INFO.ordinal()] = 2;
        itemTypes[ApplicationDetailAdapter.ItemViewType.APPLICATION_INFO.ordinal()] = 3;
        itemTypes[ApplicationDetailAdapter.ItemViewType.MEMBER_APPLIED_INFO.ordinal()] = 4;
        itemTypes[ApplicationDetailAdapter.ItemViewType.MEMBER_APPLIED.ordinal()] = 5;
        itemTypes[ApplicationDetailAdapter.ItemViewType.JOURNAL_LIST_ENTRY.ordinal()] = 6;
        itemTypes[ApplicationDetailAdapter.ItemViewType.MORE_MEMBERS_HINT.ordinal()] = 7;
        itemTypes[ApplicationDetailAdapter.ItemViewType.WEB_VIEW.ordinal()] = 8;
        itemTypes[ApplicationDetailAdapter.ItemViewType.INVITER_STATE.ordinal()] = 9;
        itemTypes[ApplicationDetailAdapter.ItemViewType.PARLOR.ordinal()] = 10;
        contentItemTypes[ApplicationDetailAdapter.ItemViewType.APPLICATION_NAME.ordinal()] = 1;
        contentItemTypes[ApplicationDetailAdapter.ItemViewType.APPLICATION_HEAD_INFO.ordinal()] = 2;
        contentItemTypes[ApplicationDetailAdapter.ItemViewType.APPLICATION_INFO.ordinal()] = 3;
        contentItemTypes[ApplicationDetailAdapter.ItemViewType.MEMBER_APPLIED_INFO.ordinal()] = 4;
        contentItemTypes[ApplicationDetailAdapter.ItemViewType.MEMBER_APPLIED.ordinal()] = 5;
        contentItemTypes[ApplicationDetailAdapter.ItemViewType.WEB_VIEW.ordinal()] = 6;
        contentItemTypes[ApplicationDetailAdapter.ItemViewType.INVITER_STATE.ordinal()] = 7;
        contentItemTypes[ApplicationDetailAdapter.ItemViewType.PARLOR.ordinal()] = 8;
    }
}
