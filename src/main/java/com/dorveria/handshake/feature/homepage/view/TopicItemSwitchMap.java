/*
 * Three tables indexed by MaskedBallHomeAdapter.ItemType ordinal map chosen item types to small
 * codes and are filled once when the class loads; any type not assigned in a table reads 0.
 */
package com.dorveria.handshake.feature.homepage.view;

import com.dorveria.handshake.feature.maskedball.view.adapter.MaskedBallHomeAdapter.ItemType;

public final class TopicItemSwitchMap {

    public static final int[] groupItemTypes = new int[ItemType.values().length];

    public static final int[] headerItemTypes = new int[ItemType.values().length];

    /**
     * Filled the same way as groupItemTypes, so BEGIN_SOON_ITEM gives 1 and TOPIC_GROUP_ITEM gives
     * 2 in both tables.
     */
    public static final int[] secondGroupItemTypes = new int[ItemType.values().length];

    static {
        groupItemTypes[ItemType.BEGIN_SOON_ITEM.ordinal()] = 1;
        groupItemTypes[ItemType.TOPIC_GROUP_ITEM.ordinal()] = 2;
        headerItemTypes[ItemType.ITEM_TITLE.ordinal()] = 1;
        headerItemTypes[ItemType.TOPIC_LABELS.ordinal()] = 2;
        headerItemTypes[ItemType.SPECIAL_TOPIC_GROUP_ITEM.ordinal()] = 3;
        secondGroupItemTypes[ItemType.BEGIN_SOON_ITEM.ordinal()] = 1;
        secondGroupItemTypes[ItemType.TOPIC_GROUP_ITEM.ordinal()] = 2;
    }
}
