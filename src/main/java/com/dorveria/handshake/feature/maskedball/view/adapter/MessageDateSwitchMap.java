/*
 * Two identical tables indexed by MessageListAdapter.MessageType ordinal map MESSAGE_DATE to 1 and
 * MESSAGE_TEXT_LEFT to 2. Every other message type reads 0 in both, so either table gives the same
 * answer.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter;

public final class MessageDateSwitchMap {

    public static final int[] messageTypes = new int[MessageListAdapter.MessageType.values().length];

    public static final int[] secondMessageTypes = new int[MessageListAdapter.MessageType.values().length];

    static {
        messageTypes[MessageListAdapter.MessageType.MESSAGE_DATE.ordinal()] = 1;
        messageTypes[MessageListAdapter.MessageType.MESSAGE_TEXT_LEFT.ordinal()] = 2;
        secondMessageTypes[MessageListAdapter.MessageType.MESSAGE_DATE.ordinal()] = 1;
        secondMessageTypes[MessageListAdapter.MessageType.MESSAGE_TEXT_LEFT.ordinal()] = 2;
    }
}
