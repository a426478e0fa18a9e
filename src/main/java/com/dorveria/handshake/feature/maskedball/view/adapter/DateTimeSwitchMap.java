/*
 * Builds two tables over GroupDetailAdapter.GroupDetailItemType that hold the same mapping, DATE
 * to 1 and TIME to 2, both indexed by ordinal and filled in the static initializer.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter;

/**
 * Ordinal lookup tables for switches over date/time view types.
 */
public final class DateTimeSwitchMap {
    /**
     * The array size follows GroupDetailAdapter.GroupDetailItemType.values(), so constants not set below read 0.
     */
    public static final int[] $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$DateTimeAdapter$ViewType = new int[GroupDetailAdapter.GroupDetailItemType.values().length];
    /**
     * Blank final with no initializer, so the static block must assign it exactly once.
     */
    public static final int[] $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$DateTimeAdapter$ViewType$;

    static {
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$DateTimeAdapter$ViewType[GroupDetailAdapter.GroupDetailItemType.DATE.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$DateTimeAdapter$ViewType[GroupDetailAdapter.GroupDetailItemType.TIME.ordinal()] = 2;
        // Created here, before the writes that follow, because a blank final's elements cannot be
        // written by simple name until the field is assigned, so these steps cannot be reordered.
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$DateTimeAdapter$ViewType$ = new int[GroupDetailAdapter.GroupDetailItemType.values().length];
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$DateTimeAdapter$ViewType$[GroupDetailAdapter.GroupDetailItemType.DATE.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$DateTimeAdapter$ViewType$[GroupDetailAdapter.GroupDetailItemType.TIME.ordinal()] = 2;
    }
}
