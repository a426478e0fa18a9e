/*
 * Builds two tables over MyPartyAdapter.ItemType that cover the same three constants but number
 * them in different orders, indexed by ordinal and filled in the static initializer; any constant
 * outside the three reads 0.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter;

/**
 * Ordinal lookup tables for switches over "my party" view types.
 */
public final class MyPartySwitchMap {
    public static final int[] $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MyPartyAdapter$ViewType = new int[MyPartyAdapter.ItemType.values().length];
    /**
     * Blank final assigned in the static block; for example MY_PARTY reads 3 in the first table
     * but 2 here, so the two tables are not interchangeable.
     */
    public static final int[] $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MyPartyAdapter$ViewType$;

    static {
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MyPartyAdapter$ViewType[MyPartyAdapter.ItemType.MY_GOOD_MOMENT_AND_COLLECTION_LIST.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MyPartyAdapter$ViewType[MyPartyAdapter.ItemType.MY_PARTY_LIST_TITLE.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MyPartyAdapter$ViewType[MyPartyAdapter.ItemType.MY_PARTY.ordinal()] = 3;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MyPartyAdapter$ViewType$ = new int[MyPartyAdapter.ItemType.values().length];
        // This table rotates the first table's order: MY_PARTY_LIST_TITLE moves from 2 to 1 and
        // MY_GOOD_MOMENT_AND_COLLECTION_LIST from 1 to 3.
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MyPartyAdapter$ViewType$[MyPartyAdapter.ItemType.MY_PARTY_LIST_TITLE.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MyPartyAdapter$ViewType$[MyPartyAdapter.ItemType.MY_PARTY.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MyPartyAdapter$ViewType$[MyPartyAdapter.ItemType.MY_GOOD_MOMENT_AND_COLLECTION_LIST.ordinal()] = 3;
    }
}
