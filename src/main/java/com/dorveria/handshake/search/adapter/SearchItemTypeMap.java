/*
 * Keeps two SearchResultAdapter.ItemType tables filled at class initialization; the first covers
 * four constants including DIVIDER, the second only three.
 */
package com.dorveria.handshake.search.adapter;

public final class SearchItemTypeMap {
    /**
     * Here HISTORY_KEY_WORD_LIST is 1, DIVIDER 2, HOT_WORD_LIST 3 and RECOMMEND_WORD 4.
     */
    public static final int[] $SwitchMap$com$zaih$handshake$feature$search$ui$adapter$SearchAdapter$ViewType = new int[SearchResultAdapter.ItemType.values().length];
    public static final int[] $SwitchMap$com$zaih$handshake$feature$search$ui$adapter$SearchAdapter$ViewType$;

    static {
        $SwitchMap$com$zaih$handshake$feature$search$ui$adapter$SearchAdapter$ViewType[SearchResultAdapter.ItemType.HISTORY_KEY_WORD_LIST.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$search$ui$adapter$SearchAdapter$ViewType[SearchResultAdapter.ItemType.DIVIDER.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$search$ui$adapter$SearchAdapter$ViewType[SearchResultAdapter.ItemType.HOT_WORD_LIST.ordinal()] = 3;
        $SwitchMap$com$zaih$handshake$feature$search$ui$adapter$SearchAdapter$ViewType[SearchResultAdapter.ItemType.RECOMMEND_WORD.ordinal()] = 4;
        $SwitchMap$com$zaih$handshake$feature$search$ui$adapter$SearchAdapter$ViewType$ = new int[SearchResultAdapter.ItemType.values().length];
        // DIVIDER is never set in this table, so its slot keeps 0, and the later constants shift
        // down: HOT_WORD_LIST reads 3 in the first array but 2 here, RECOMMEND_WORD 4 versus 3.
        $SwitchMap$com$zaih$handshake$feature$search$ui$adapter$SearchAdapter$ViewType$[SearchResultAdapter.ItemType.HISTORY_KEY_WORD_LIST.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$search$ui$adapter$SearchAdapter$ViewType$[SearchResultAdapter.ItemType.HOT_WORD_LIST.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$search$ui$adapter$SearchAdapter$ViewType$[SearchResultAdapter.ItemType.RECOMMEND_WORD.ordinal()] = 3;
    }
}
