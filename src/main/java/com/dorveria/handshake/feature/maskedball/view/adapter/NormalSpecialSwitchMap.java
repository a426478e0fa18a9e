/*
 * Maps MaskedBallMenuAdapter.ItemViewType constants, by ordinal, to NORMAL 1 and SPECIAL 2, filled
 * once in the static initializer.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter;

/**
 * Ordinal lookup table for switches over normal/special view types.
 */
public final class NormalSpecialSwitchMap {
    /**
     * Sized from values().length so every ordinal is in range; constants other than NORMAL and
     * SPECIAL read 0.
     */
    public static final int[] $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$NormalSpecialAdapter$ViewType = new int[MaskedBallMenuAdapter.ItemViewType.values().length];

    static {
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$NormalSpecialAdapter$ViewType[MaskedBallMenuAdapter.ItemViewType.NORMAL.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$NormalSpecialAdapter$ViewType[MaskedBallMenuAdapter.ItemViewType.SPECIAL.ordinal()] = 2;
    }
}
