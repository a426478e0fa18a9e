/*
 * Looks up SRTopicVH.TopicAdapter.ItemType by ordinal: DATE gives 1, DATE_DISPLAY_DAY gives 2, and
 * any other type gives 0.
 */
package com.dorveria.handshake.feature.search.view.viewholder;

public final class TopicDateDisplaySwitchMap {
    public final static int[] dateDisplayMap = new int[SRTopicVH.TopicAdapter.ItemType.values().length];
    static {
        dateDisplayMap[SRTopicVH.TopicAdapter.ItemType.DATE.ordinal()] = 1;
        dateDisplayMap[SRTopicVH.TopicAdapter.ItemType.DATE_DISPLAY_DAY.ordinal()] = 2;
    }
}
