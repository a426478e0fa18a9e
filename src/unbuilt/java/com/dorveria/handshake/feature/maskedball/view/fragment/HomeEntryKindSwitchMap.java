package com.dorveria.handshake.feature.maskedball.view.fragment;

import com.dorveria.handshake.feature.maskedball.view.adapter.MaskedBallHomeAdapter;

/**
 * Only BEGIN_SOON_ITEM maps to 1, and every other EntryKind stays 0. This numbering is separate
 * from EntryKindSwitchMap.
 */
public final class HomeEntryKindSwitchMap {
    public static final int[] $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind = new int[MaskedBallHomeAdapter.EntryKind.values().length];

    static {
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MaskedBallHomeAdapter$EntryKind[MaskedBallHomeAdapter.EntryKind.BEGIN_SOON_ITEM.ordinal()] = 1;
    }
}
