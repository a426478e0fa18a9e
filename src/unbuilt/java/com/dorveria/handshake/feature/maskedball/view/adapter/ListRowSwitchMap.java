package com.dorveria.handshake.feature.maskedball.view.adapter;

public final class ListRowSwitchMap {

    /**
     * Both arrays are indexed by TopicDetailAdapter.ItemViewType ordinal. Unassigned constants
     * read 0.
     */
    public static final int[] itemTypes = new int[TopicDetailAdapter.ItemViewType.values().length];

    /**
     * Same order as itemTypes except MORE_MEMBERS_HINT, which reads 0 here. As a result, WEB_VIEW
     * is 6 and PARLOR is 7 instead of 7 and 8.
     */
    public static final int[] contentItemTypes = new int[TopicDetailAdapter.ItemViewType.values().length];

    static {
        itemTypes[TopicDetailAdapter.ItemViewType.TOPIC_NAME.ordinal()] = 1;
        itemTypes[TopicDetailAdapter.ItemViewType.TOPIC_INFO.ordinal()] = 2;
        itemTypes[TopicDetailAdapter.ItemViewType.DIVIDER_10.ordinal()] = 3;
        itemTypes[TopicDetailAdapter.ItemViewType.MEMBER_APPLIED_INFO.ordinal()] = 4;
        itemTypes[TopicDetailAdapter.ItemViewType.MEMBER_APPLIED.ordinal()] = 5;
        itemTypes[TopicDetailAdapter.ItemViewType.MORE_MEMBERS_HINT.ordinal()] = 6;
        itemTypes[TopicDetailAdapter.ItemViewType.WEB_VIEW.ordinal()] = 7;
        itemTypes[TopicDetailAdapter.ItemViewType.PARLOR.ordinal()] = 8;
        contentItemTypes[TopicDetailAdapter.ItemViewType.TOPIC_NAME.ordinal()] = 1;
        contentItemTypes[TopicDetailAdapter.ItemViewType.TOPIC_INFO.ordinal()] = 2;
        contentItemTypes[TopicDetailAdapter.ItemViewType.DIVIDER_10.ordinal()] = 3;
        contentItemTypes[TopicDetailAdapter.ItemViewType.MEMBER_APPLIED_INFO.ordinal()] = 4;
        contentItemTypes[TopicDetailAdapter.ItemViewType.MEMBER_APPLIED.ordinal()] = 5;
        contentItemTypes[TopicDetailAdapter.ItemViewType.WEB_VIEW.ordinal()] = 6;
        contentItemTypes[TopicDetailAdapter.ItemViewType.PARLOR.ordinal()] = 7;
    }
}
