/*
 * Fills two ParlorAdapter.ItemType tables at class initialization; they agree for the basic-info
 * and my-parlor constants but swap the numbers of the two in-progress constants, so which array a
 * caller reads decides the case it hits.
 */
package com.dorveria.handshake.me.adapter;

/**
 * Two ordinal-indexed tables for ParlorAdapter.ItemType. All five constants get a number in each,
 * so none falls to 0.
 */
public final class ParlorTypeMap {
    /**
     * Numbering in this table: PARLOR_BASIC_INFO 1, PARLOR_DOING_TITLE_TEXT 2, PARLOR_DOING_LIST
     * 3, MY_PARLOR_TITLE_TEXT 4, MY_PARLOR_LIST 5.
     */
    public static final int[] $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ParlorAdapter$ViewType = new int[ParlorAdapter.ItemType.values().length];
    public static final int[] $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ParlorAdapter$ViewType$;

    static {
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ParlorAdapter$ViewType[ParlorAdapter.ItemType.PARLOR_BASIC_INFO.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ParlorAdapter$ViewType[ParlorAdapter.ItemType.PARLOR_DOING_TITLE_TEXT.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ParlorAdapter$ViewType[ParlorAdapter.ItemType.PARLOR_DOING_LIST.ordinal()] = 3;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ParlorAdapter$ViewType[ParlorAdapter.ItemType.MY_PARLOR_TITLE_TEXT.ordinal()] = 4;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ParlorAdapter$ViewType[ParlorAdapter.ItemType.MY_PARLOR_LIST.ordinal()] = 5;
        // Sized like the first table, so both share the enum's ordinal range.
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ParlorAdapter$ViewType$ = new int[ParlorAdapter.ItemType.values().length];
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ParlorAdapter$ViewType$[ParlorAdapter.ItemType.PARLOR_BASIC_INFO.ordinal()] = 1;
        // Here PARLOR_DOING_LIST takes 2 and PARLOR_DOING_TITLE_TEXT takes 3, the reverse of the
        // first table; a lookup of PARLOR_DOING_LIST gives 3 there but 2 here, so the two arrays
        // are not interchangeable.
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ParlorAdapter$ViewType$[ParlorAdapter.ItemType.PARLOR_DOING_LIST.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ParlorAdapter$ViewType$[ParlorAdapter.ItemType.PARLOR_DOING_TITLE_TEXT.ordinal()] = 3;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ParlorAdapter$ViewType$[ParlorAdapter.ItemType.MY_PARLOR_TITLE_TEXT.ordinal()] = 4;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ParlorAdapter$ViewType$[ParlorAdapter.ItemType.MY_PARLOR_LIST.ordinal()] = 5;
    }
}
