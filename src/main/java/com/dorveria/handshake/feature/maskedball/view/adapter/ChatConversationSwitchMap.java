/*
 * Maps each MaskedBallConversationAdapter.ItemType constant, by its ordinal, to a small case
 * number: CHAT_CONVERSATION reads 1, EMPTY reads 2, and any other constant the enum may have reads
 * the int default 0.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter;

/**
 * Ordinal lookup table for switches over chat conversation view types.
 */
public final class ChatConversationSwitchMap {
    /**
     * Sized from values().length so every constant's ordinal is a valid index.
     */
    public static final int[] $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$ChatConversationAdapter$ViewType = new int[MaskedBallConversationAdapter.ItemType.values().length];

    static {
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$ChatConversationAdapter$ViewType[MaskedBallConversationAdapter.ItemType.CHAT_CONVERSATION.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$ChatConversationAdapter$ViewType[MaskedBallConversationAdapter.ItemType.EMPTY.ordinal()] = 2;
    }
}
