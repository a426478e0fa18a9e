/*
 * Two tables indexed by TopicScheduleAdapter.ItemViewType ordinal give the listed view types small
 * codes. itemTypes numbers nine types and contentItemTypes numbers eight; the difference is
 * MORE_MEMBERS_HINT, which only itemTypes covers.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter;

public final class TimeListSwitchMap {
    public static final int[] itemTypes = new int[TopicScheduleAdapter.ItemViewType.values().length];

    /**
     * Declared without an initializer; because it is final, it must be assigned exactly once in
     * the static block, and that assignment comes before any of its entries are written.
     */
    public static final int[] contentItemTypes;

    static {
        itemTypes[TopicScheduleAdapter.ItemViewType.TIME_LIST.ordinal()] = 1;
        itemTypes[TopicScheduleAdapter.ItemViewType.TOPIC_INFO.ordinal()] = 2;
        itemTypes[TopicScheduleAdapter.ItemViewType.DIVIDER_10.ordinal()] = 3;
        itemTypes[TopicScheduleAdapter.ItemViewType.MEMBER_APPLIED_INFO.ordinal()] = 4;
        itemTypes[TopicScheduleAdapter.ItemViewType.MEMBER_APPLIED.ordinal()] = 5;
        itemTypes[TopicScheduleAdapter.ItemViewType.MORE_MEMBERS_HINT.ordinal()] = 6;
        itemTypes[TopicScheduleAdapter.ItemViewType.WEB_VIEW.ordinal()] = 7;
        itemTypes[TopicScheduleAdapter.ItemViewType.INVITER_STATE.ordinal()] = 8;
        itemTypes[TopicScheduleAdapter.ItemViewType.PARLOR.ordinal()] = 9;
        contentItemTypes = new int[TopicScheduleAdapter.ItemViewType.values().length];
        contentItemTypes[TopicScheduleAdapter.ItemViewType.TIME_LIST.ordinal()] = 1;
        contentItemTypes[TopicScheduleAdapter.ItemViewType.TOPIC_INFO.ordinal()] = 2;
        contentItemTypes[TopicScheduleAdapter.ItemViewType.DIVIDER_10.ordinal()] = 3;
        contentItemTypes[TopicScheduleAdapter.ItemViewType.MEMBER_APPLIED_INFO.ordinal()] = 4;
        contentItemTypes[TopicScheduleAdapter.ItemViewType.MEMBER_APPLIED.ordinal()] = 5;
        // Because MORE_MEMBERS_HINT is skipped, WEB_VIEW, INVITER_STATE and PARLOR read 6, 7 and 8
        // here, against 7, 8 and 9 in itemTypes.
        contentItemTypes[TopicScheduleAdapter.ItemViewType.WEB_VIEW.ordinal()] = 6;
        contentItemTypes[TopicScheduleAdapter.ItemViewType.INVITER_STATE.ordinal()] = 7;
        contentItemTypes[TopicScheduleAdapter.ItemViewType.PARLOR.ordinal()] = 8;
    }
}
