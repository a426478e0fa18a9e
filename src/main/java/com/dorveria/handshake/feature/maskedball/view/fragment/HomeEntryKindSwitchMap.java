package com.dorveria.handshake.feature.maskedball.view.fragment;

import com.dorveria.handshake.feature.maskedball.view.adapter.MaskedBallHomeAdapter;

/**
 * Only BEGIN_SOON_ITEM maps to 1, and every other ItemType stays 0. This numbering is separate
 * from EntryKindSwitchMap.
 */
public final class HomeEntryKindSwitchMap {
    public static final int[] $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind = new int[MaskedBallHomeAdapter.ItemType.values().length];

    static {
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind[MaskedBallHomeAdapter.ItemType.BEGIN_SOON_ITEM.ordinal()] = 1;
    }
}
