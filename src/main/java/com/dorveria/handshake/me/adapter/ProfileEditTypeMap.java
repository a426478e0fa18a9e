/*
 * Builds two tables from ProfileEditAdapter.ItemViewType ordinals to case numbers 1 through 6; a
 * caller indexes one with a constant's ordinal and switches on the number it gets back. The tables
 * match except that GENDER and CITY trade numbers, so each array must be paired with code
 * expecting its own numbering.
 */
package com.dorveria.handshake.me.adapter;

/**
 * Maps each ProfileEditAdapter.ItemViewType ordinal to a case number. Ordinals are read when this
 * class loads, so reordering the enum keeps the mapping by name.
 */
public final class ProfileEditTypeMap {
    /**
     * Each slot starts at 0, so an ItemViewType constant that no line below names stays 0 in both
     * tables.
     */
    public static final int[] $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType = new int[ProfileEditAdapter.ItemViewType.values().length];
    public static final int[] $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType$;

    static {
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType[ProfileEditAdapter.ItemViewType.EDITOR.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType[ProfileEditAdapter.ItemViewType.IMAGE.ordinal()] = 2;
        // First table: GENDER is 3 and CITY is 4.
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType[ProfileEditAdapter.ItemViewType.GENDER.ordinal()] = 3;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType[ProfileEditAdapter.ItemViewType.CITY.ordinal()] = 4;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType[ProfileEditAdapter.ItemViewType.BIRTHDAY.ordinal()] = 5;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType[ProfileEditAdapter.ItemViewType.THREEVIEWSTEST.ordinal()] = 6;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType$ = new int[ProfileEditAdapter.ItemViewType.values().length];
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType$[ProfileEditAdapter.ItemViewType.EDITOR.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType$[ProfileEditAdapter.ItemViewType.IMAGE.ordinal()] = 2;
        // Second table reverses those two: CITY reads 3 and GENDER 4, so GENDER's ordinal yields 3
        // from the first array but 4 from this one; EDITOR, IMAGE, BIRTHDAY and THREEVIEWSTEST
        // keep 1, 2, 5 and 6.
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType$[ProfileEditAdapter.ItemViewType.CITY.ordinal()] = 3;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType$[ProfileEditAdapter.ItemViewType.GENDER.ordinal()] = 4;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType$[ProfileEditAdapter.ItemViewType.BIRTHDAY.ordinal()] = 5;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType$[ProfileEditAdapter.ItemViewType.THREEVIEWSTEST.ordinal()] = 6;
    }
}
