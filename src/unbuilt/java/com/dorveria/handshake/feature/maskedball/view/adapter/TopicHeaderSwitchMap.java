package com.dorveria.handshake.feature.maskedball.view.adapter;

public final class TopicHeaderSwitchMap {
    /**
     * Maps four TopicIntroAdapter.ItemType ordinals to 1 through 4. Any other constant reads 0.
     */
    public static final int[] itemTypes = new int[TopicIntroAdapter.ItemType.values().length];

    static {
        itemTypes[TopicIntroAdapter.ItemType.TOPIC_NAME.ordinal()] = 1;
        itemTypes[TopicIntroAdapter.ItemType.TOPIC_INFO.ordinal()] = 2;
        itemTypes[TopicIntroAdapter.ItemType.DIVIDER_10.ordinal()] = 3;
        itemTypes[TopicIntroAdapter.ItemType.WEB_VIEW.ordinal()] = 4;
    }
}
