/*
 * Holds two lookup tables, indexed by RecommendForYouAdapter.ItemType ordinal, that give
 * GUEST_APPLICATION_ENTRANCE 1, THREE_VIEWS_TEST 2 and WANTED_TITLE 3. Both arrays are sized from
 * ItemType.values() and filled in the static initializer; every other constant reads 0. Both
 * tables hold identical numbers, so a value taken from one reads the same against the other.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter;

public final class TopicCardKindSwitchMap {

    public static final int[] $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicCardAdapter$TopicCardKind = new int[RecommendForYouAdapter.ItemType.values().length];
    public static final int[] $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicCardAdapter$TopicCardKind$;

    static {
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicCardAdapter$TopicCardKind[RecommendForYouAdapter.ItemType.GUEST_APPLICATION_ENTRANCE.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicCardAdapter$TopicCardKind[RecommendForYouAdapter.ItemType.THREE_VIEWS_TEST.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicCardAdapter$TopicCardKind[RecommendForYouAdapter.ItemType.WANTED_TITLE.ordinal()] = 3;
        // The second table is assigned here because its field is a blank final; it repeats the
        // first table's numbering exactly.
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicCardAdapter$TopicCardKind$ = new int[RecommendForYouAdapter.ItemType.values().length];
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicCardAdapter$TopicCardKind$[RecommendForYouAdapter.ItemType.GUEST_APPLICATION_ENTRANCE.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicCardAdapter$TopicCardKind$[RecommendForYouAdapter.ItemType.THREE_VIEWS_TEST.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TopicCardAdapter$TopicCardKind$[RecommendForYouAdapter.ItemType.WANTED_TITLE.ordinal()] = 3;
    }
}
