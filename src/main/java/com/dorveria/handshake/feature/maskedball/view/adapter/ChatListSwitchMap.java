/*
 * Maps NoticeListAdapter.NoticeItemType constants, by ordinal, to case numbers 1 through 5 in the
 * order CHAT, FIXED_ENTRY, EMPTY, OPEN_NOTIFICATION, BATCH_DELETE; the table is filled once by the
 * static initializer when the class is first initialized.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter;

/**
 * Ordinal lookup table for switches over chat list view types.
 */
public final class ChatListSwitchMap {
    /**
     * Any constant not assigned below keeps the int default 0, which no listed constant uses, so 0
     * marks an unlisted type.
     */
    public static final int[] $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$ChatListAdapter$ViewType = new int[NoticeListAdapter.NoticeItemType.values().length];

    static {
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$ChatListAdapter$ViewType[NoticeListAdapter.NoticeItemType.CHAT.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$ChatListAdapter$ViewType[NoticeListAdapter.NoticeItemType.FIXED_ENTRY.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$ChatListAdapter$ViewType[NoticeListAdapter.NoticeItemType.EMPTY.ordinal()] = 3;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$ChatListAdapter$ViewType[NoticeListAdapter.NoticeItemType.OPEN_NOTIFICATION.ordinal()] = 4;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$ChatListAdapter$ViewType[NoticeListAdapter.NoticeItemType.BATCH_DELETE.ordinal()] = 5;
    }
}
