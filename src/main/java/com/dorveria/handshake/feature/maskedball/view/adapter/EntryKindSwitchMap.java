/*
 * Holds two lookup tables that turn a MaskedBallHomeAdapter.ItemType into a small case number by
 * indexing with the constant's ordinal. Both arrays are sized from ItemType.values() and are
 * filled once, in the static initializer, when the class is first used. Any constant not written
 * there reads as the int default 0. The tables agree on SEARCH_ENTRANCE through HOT_RUNNING_PARLOR
 * (1 to 12) and differ only at the end, so a number must be read back against the table it was
 * looked up in.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter;

public final class EntryKindSwitchMap {

    /**
     * First table: fourteen constants, numbered 1 to 14 in the order written below,
     * MORE_HOT_RUNNING included. Each number is set explicitly per constant and need not equal
     * ordinal() + 1.
     */
    public static final int[] $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind = new int[MaskedBallHomeAdapter.ItemType.values().length];
    /**
     * Second table, declared without a value; the static block must assign it before it ends
     * because the field is final.
     */
    public static final int[] $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind$;

    static {
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind[MaskedBallHomeAdapter.ItemType.SEARCH_ENTRANCE.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind[MaskedBallHomeAdapter.ItemType.BANNER.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind[MaskedBallHomeAdapter.ItemType.TOPIC_WANTED_TITLE.ordinal()] = 3;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind[MaskedBallHomeAdapter.ItemType.TOPIC_WANTED_ITEM.ordinal()] = 4;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind[MaskedBallHomeAdapter.ItemType.BEGIN_SOON_ITEM.ordinal()] = 5;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind[MaskedBallHomeAdapter.ItemType.ITEM_TITLE.ordinal()] = 6;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind[MaskedBallHomeAdapter.ItemType.TOPIC_LABELS.ordinal()] = 7;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind[MaskedBallHomeAdapter.ItemType.TOPIC_GROUP_ITEM.ordinal()] = 8;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind[MaskedBallHomeAdapter.ItemType.SPECIAL_TOPIC_GROUP_ITEM.ordinal()] = 9;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind[MaskedBallHomeAdapter.ItemType.MY_MASKED_BALL_ENTRANCE.ordinal()] = 10;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind[MaskedBallHomeAdapter.ItemType.HOT_RUNNING_TOPIC.ordinal()] = 11;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind[MaskedBallHomeAdapter.ItemType.HOT_RUNNING_PARLOR.ordinal()] = 12;
        // MORE_HOT_RUNNING is 13 only in this table; the second table never writes it, so there it
        // stays 0.
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind[MaskedBallHomeAdapter.ItemType.MORE_HOT_RUNNING.ordinal()] = 13;
        // FIXED_ENTRY is 14 here. A lookup of FIXED_ENTRY yields 14 from the first array but 13
        // from the second.
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind[MaskedBallHomeAdapter.ItemType.FIXED_ENTRY.ordinal()] = 14;
        // Allocated here rather than at its declaration, with the same length as the first table.
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind$ = new int[MaskedBallHomeAdapter.ItemType.values().length];
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind$[MaskedBallHomeAdapter.ItemType.SEARCH_ENTRANCE.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind$[MaskedBallHomeAdapter.ItemType.BANNER.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind$[MaskedBallHomeAdapter.ItemType.TOPIC_WANTED_TITLE.ordinal()] = 3;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind$[MaskedBallHomeAdapter.ItemType.TOPIC_WANTED_ITEM.ordinal()] = 4;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind$[MaskedBallHomeAdapter.ItemType.BEGIN_SOON_ITEM.ordinal()] = 5;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind$[MaskedBallHomeAdapter.ItemType.ITEM_TITLE.ordinal()] = 6;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind$[MaskedBallHomeAdapter.ItemType.TOPIC_LABELS.ordinal()] = 7;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind$[MaskedBallHomeAdapter.ItemType.TOPIC_GROUP_ITEM.ordinal()] = 8;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind$[MaskedBallHomeAdapter.ItemType.SPECIAL_TOPIC_GROUP_ITEM.ordinal()] = 9;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind$[MaskedBallHomeAdapter.ItemType.MY_MASKED_BALL_ENTRANCE.ordinal()] = 10;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind$[MaskedBallHomeAdapter.ItemType.HOT_RUNNING_TOPIC.ordinal()] = 11;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind$[MaskedBallHomeAdapter.ItemType.HOT_RUNNING_PARLOR.ordinal()] = 12;
        // With MORE_HOT_RUNNING skipped, FIXED_ENTRY moves up to 13, so the number 14 never
        // appears in this table.
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind$[MaskedBallHomeAdapter.ItemType.FIXED_ENTRY.ordinal()] = 13;
    }
}
