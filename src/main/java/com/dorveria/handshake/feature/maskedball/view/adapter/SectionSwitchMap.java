/*
 * Builds two tables over TopicInfoAdapter2.TopicInfoViewType, both indexed by ordinal and filled
 * once in the static initializer. The first numbers seven constants 1 to 7; the second numbers six
 * of them 1 to 6, leaving BOTTOM_DIVIDER unset and swapping the places of INTRO and THRESHOLD. Any
 * constant not set in a table reads 0 there.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter;

/**
 * Ordinal lookup tables for switches over section view types.
 */
public final class SectionSwitchMap {
    /**
     * Sized from values().length, so the ordinal of any constant is a valid index even for
     * constants this table does not number.
     */
    public static final int[] $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$SectionAdapter$ViewType = new int[TopicInfoAdapter2.TopicInfoViewType.values().length];
    /**
     * Blank final assigned in the static block to its own new array; a value read here means
     * nothing in the first table, e.g. INTRO reads 5 there and 4 here.
     */
    public static final int[] $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$SectionAdapter$ViewType$;

    static {
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$SectionAdapter$ViewType[TopicInfoAdapter2.TopicInfoViewType.HEADER.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$SectionAdapter$ViewType[TopicInfoAdapter2.TopicInfoViewType.DESCRIPTION.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$SectionAdapter$ViewType[TopicInfoAdapter2.TopicInfoViewType.QUESTION.ordinal()] = 3;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$SectionAdapter$ViewType[TopicInfoAdapter2.TopicInfoViewType.THRESHOLD.ordinal()] = 4;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$SectionAdapter$ViewType[TopicInfoAdapter2.TopicInfoViewType.INTRO.ordinal()] = 5;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$SectionAdapter$ViewType[TopicInfoAdapter2.TopicInfoViewType.REMINDER.ordinal()] = 6;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$SectionAdapter$ViewType[TopicInfoAdapter2.TopicInfoViewType.BOTTOM_DIVIDER.ordinal()] = 7;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$SectionAdapter$ViewType$ = new int[TopicInfoAdapter2.TopicInfoViewType.values().length];
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$SectionAdapter$ViewType$[TopicInfoAdapter2.TopicInfoViewType.HEADER.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$SectionAdapter$ViewType$[TopicInfoAdapter2.TopicInfoViewType.DESCRIPTION.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$SectionAdapter$ViewType$[TopicInfoAdapter2.TopicInfoViewType.QUESTION.ordinal()] = 3;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$SectionAdapter$ViewType$[TopicInfoAdapter2.TopicInfoViewType.INTRO.ordinal()] = 4;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$SectionAdapter$ViewType$[TopicInfoAdapter2.TopicInfoViewType.THRESHOLD.ordinal()] = 5;
        // BOTTOM_DIVIDER is not written here, so it reads 0 from this table while reading 7 from
        // the first.
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$SectionAdapter$ViewType$[TopicInfoAdapter2.TopicInfoViewType.REMINDER.ordinal()] = 6;
    }
}
