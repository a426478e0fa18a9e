/*
 * Holds a single lookup table built once when the class loads; the order of assignment,
 * TOPIC_NAME, TOPIC_INFO, DIVIDER_10, WEB_VIEW, sets their codes no matter where those constants
 * sit in MaskedBallAdapter.ItemType.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter;

public final class TopicHeaderSwitchMap {
    /**
     * Maps four MaskedBallAdapter.ItemType ordinals to 1 through 4. Any other constant reads 0.
     */
    public static final int[] itemTypes = new int[MaskedBallAdapter.ItemType.values().length];

    static {
        itemTypes[MaskedBallAdapter.ItemType.TOPIC_NAME.ordinal()] = 1;
        itemTypes[MaskedBallAdapter.ItemType.TOPIC_INFO.ordinal()] = 2;
        itemTypes[MaskedBallAdapter.ItemType.DIVIDER_10.ordinal()] = 3;
        itemTypes[MaskedBallAdapter.ItemType.WEB_VIEW.ordinal()] = 4;
    }
}
