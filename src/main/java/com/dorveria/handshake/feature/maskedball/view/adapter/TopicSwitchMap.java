/*
 * Builds two tables over RoomDetailAdapter.RoomDetailItemType, indexed by ordinal and filled once
 * in the static initializer. The first numbers seven constants 1 to 7; the second numbers only
 * TOPIC_NAME, TOPIC_INFO, MEMBER and PARLOR, 1 to 4, so MEMBERS_HEADER, PADDING_BOTTOM and EMPTY
 * read 0 there, as does any constant set in neither.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter;

/**
 * Ordinal lookup tables for switches over topic view types.
 */
public final class TopicSwitchMap {
    /**
     * Constants outside the seven set below keep the default 0, distinct from every number 1 to 7
     * used here.
     */
    public static final int[] $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicAdapter$ViewType = new int[RoomDetailAdapter.RoomDetailItemType.values().length];
    /**
     * Blank final assigned in the static block to a separate array; numbers differ from the first
     * table for shared constants, e.g. MEMBER reads 4 there but 3 here and PARLOR 7 there but 4
     * here.
     */
    public static final int[] $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicAdapter$ViewType$;

    static {
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicAdapter$ViewType[RoomDetailAdapter.RoomDetailItemType.TOPIC_NAME.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicAdapter$ViewType[RoomDetailAdapter.RoomDetailItemType.TOPIC_INFO.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicAdapter$ViewType[RoomDetailAdapter.RoomDetailItemType.MEMBERS_HEADER.ordinal()] = 3;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicAdapter$ViewType[RoomDetailAdapter.RoomDetailItemType.MEMBER.ordinal()] = 4;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicAdapter$ViewType[RoomDetailAdapter.RoomDetailItemType.PADDING_BOTTOM.ordinal()] = 5;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicAdapter$ViewType[RoomDetailAdapter.RoomDetailItemType.EMPTY.ordinal()] = 6;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicAdapter$ViewType[RoomDetailAdapter.RoomDetailItemType.PARLOR.ordinal()] = 7;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicAdapter$ViewType$ = new int[RoomDetailAdapter.RoomDetailItemType.values().length];
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicAdapter$ViewType$[RoomDetailAdapter.RoomDetailItemType.TOPIC_NAME.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicAdapter$ViewType$[RoomDetailAdapter.RoomDetailItemType.TOPIC_INFO.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicAdapter$ViewType$[RoomDetailAdapter.RoomDetailItemType.MEMBER.ordinal()] = 3;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicAdapter$ViewType$[RoomDetailAdapter.RoomDetailItemType.PARLOR.ordinal()] = 4;
    }
}
