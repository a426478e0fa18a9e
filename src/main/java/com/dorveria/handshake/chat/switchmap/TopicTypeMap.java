/*
 * Builds two ordinal-indexed int tables for TopicAdapter.TopicType, setting TOPIC_INFO to 1,
 * TOPIC_SIGNED_MEMBER to 2 and TOPIC_INVISIBLE_MEMBER to 3 in each.
 */
package com.dorveria.handshake.chat.switchmap;

public final class TopicTypeMap {
    /**
     * Array length follows the enum, so adding a constant grows the table and the new slot stays 0
     * until a line below sets it.
     */
    public static final int[] $SwitchMap$com$zaih$handshake$feature$chat$room$adapter$TopicAdapter$ViewType = new int[TopicAdapter.TopicType.values().length];
    public static final int[] $SwitchMap$com$zaih$handshake$feature$chat$room$adapter$TopicAdapter$ViewType$;

    static {
        $SwitchMap$com$zaih$handshake$feature$chat$room$adapter$TopicAdapter$ViewType[TopicAdapter.TopicType.TOPIC_INFO.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$chat$room$adapter$TopicAdapter$ViewType[TopicAdapter.TopicType.TOPIC_SIGNED_MEMBER.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$chat$room$adapter$TopicAdapter$ViewType[TopicAdapter.TopicType.TOPIC_INVISIBLE_MEMBER.ordinal()] = 3;
        // Java requires this blank final to be assigned once in the static block, before its slots
        // can be written.
        $SwitchMap$com$zaih$handshake$feature$chat$room$adapter$TopicAdapter$ViewType$ = new int[TopicAdapter.TopicType.values().length];
        $SwitchMap$com$zaih$handshake$feature$chat$room$adapter$TopicAdapter$ViewType$[TopicAdapter.TopicType.TOPIC_INFO.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$chat$room$adapter$TopicAdapter$ViewType$[TopicAdapter.TopicType.TOPIC_SIGNED_MEMBER.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$chat$room$adapter$TopicAdapter$ViewType$[TopicAdapter.TopicType.TOPIC_INVISIBLE_MEMBER.ordinal()] = 3;
    }
}
