package com.dorveria.handshake.feature.maskedball.view.adapter;

/**
 * Maps TopicCardKind ordinals to 1 to 3, and any other kind stays 0. Both tables hold the same
 * numbers, so either gives the same result.
 */
public final class TopicCardKindSwitchMap {

    public static final int[] $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicCardAdapter$TopicCardKind = new int[TopicCardAdapter.TopicCardKind.values().length];
    public static final int[] $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicCardAdapter$TopicCardKind$;

    static {
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicCardAdapter$TopicCardKind[TopicCardAdapter.TopicCardKind.GUEST_APPLICATION_ENTRANCE.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicCardAdapter$TopicCardKind[TopicCardAdapter.TopicCardKind.THREE_VIEWS_TEST.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicCardAdapter$TopicCardKind[TopicCardAdapter.TopicCardKind.WANTED_TITLE.ordinal()] = 3;
        // Has no initialiser; it is assigned once here, after the first table is filled.
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicCardAdapter$TopicCardKind$ = new int[TopicCardAdapter.TopicCardKind.values().length];
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicCardAdapter$TopicCardKind$[TopicCardAdapter.TopicCardKind.GUEST_APPLICATION_ENTRANCE.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicCardAdapter$TopicCardKind$[TopicCardAdapter.TopicCardKind.THREE_VIEWS_TEST.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicCardAdapter$TopicCardKind$[TopicCardAdapter.TopicCardKind.WANTED_TITLE.ordinal()] = 3;
    }
}
