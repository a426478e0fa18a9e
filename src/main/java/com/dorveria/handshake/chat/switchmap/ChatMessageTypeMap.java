/*
 * Keeps two lookup tables, indexed by MessageAdapter.MessageType ordinal, that give the
 * system-info, left and right text types case numbers 1, 2 and 3.
 */
package com.dorveria.handshake.chat.switchmap;

public final class ChatMessageTypeMap {
    /**
     * One slot per constant; any constant not set below reads 0, Java's default for int arrays.
     */
    public static final int[] $SwitchMap$com$zaih$handshake$feature$chat$room$adapter$MessageAdapter$ViewType = new int[MessageAdapter.MessageType.values().length];
    public static final int[] $SwitchMap$com$zaih$handshake$feature$chat$room$adapter$MessageAdapter$ViewType$;

    static {
        $SwitchMap$com$zaih$handshake$feature$chat$room$adapter$MessageAdapter$ViewType[MessageAdapter.MessageType.MESSAGE_TEXT_SYS_INFO.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$chat$room$adapter$MessageAdapter$ViewType[MessageAdapter.MessageType.MESSAGE_TEXT_LEFT.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$chat$room$adapter$MessageAdapter$ViewType[MessageAdapter.MessageType.MESSAGE_TEXT_RIGHT.ordinal()] = 3;
        // Both tables get identical values, so a lookup in either gives the same number; for
        // example MESSAGE_TEXT_LEFT reads 2 in each.
        $SwitchMap$com$zaih$handshake$feature$chat$room$adapter$MessageAdapter$ViewType$ = new int[MessageAdapter.MessageType.values().length];
        $SwitchMap$com$zaih$handshake$feature$chat$room$adapter$MessageAdapter$ViewType$[MessageAdapter.MessageType.MESSAGE_TEXT_SYS_INFO.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$chat$room$adapter$MessageAdapter$ViewType$[MessageAdapter.MessageType.MESSAGE_TEXT_LEFT.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$chat$room$adapter$MessageAdapter$ViewType$[MessageAdapter.MessageType.MESSAGE_TEXT_RIGHT.ordinal()] = 3;
    }
}
