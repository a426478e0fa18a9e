/*
 * Two tables indexed by MaskedBallDetailAdapter.ItemViewType ordinal give the listed view types
 * small codes and are filled once in the static block. The tables agree up to MEMBER_APPLIED and
 * then diverge, because only itemTypes includes MORE_MEMBERS_HINT.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter;

public final class ListRowSwitchMap {

    /**
     * Both arrays are indexed by MaskedBallDetailAdapter.ItemViewType ordinal. Unassigned constants
     * read 0.
     */
    public static final int[] itemTypes = new int[MaskedBallDetailAdapter.ItemViewType.values().length];

    /**
     * Omits MORE_MEMBERS_HINT, so that type reads 0 here and each code after it drops by one:
     * WEB_VIEW is 7 in itemTypes but 6 here, and PARLOR is 8 versus 7.
     */
    public static final int[] contentItemTypes = new int[MaskedBallDetailAdapter.ItemViewType.values().length];

    static {
        itemTypes[MaskedBallDetailAdapter.ItemViewType.TOPIC_NAME.ordinal()] = 1;
        itemTypes[MaskedBallDetailAdapter.ItemViewType.TOPIC_INFO.ordinal()] = 2;
        itemTypes[MaskedBallDetailAdapter.ItemViewType.DIVIDER_10.ordinal()] = 3;
        itemTypes[MaskedBallDetailAdapter.ItemViewType.MEMBER_APPLIED_INFO.ordinal()] = 4;
        itemTypes[MaskedBallDetailAdapter.ItemViewType.MEMBER_APPLIED.ordinal()] = 5;
        itemTypes[MaskedBallDetailAdapter.ItemViewType.MORE_MEMBERS_HINT.ordinal()] = 6;
        itemTypes[MaskedBallDetailAdapter.ItemViewType.WEB_VIEW.ordinal()] = 7;
        itemTypes[MaskedBallDetailAdapter.ItemViewType.PARLOR.ordinal()] = 8;
        // TOPIC_NAME through MEMBER_APPLIED keep codes 1 to 5 in both tables, so a code in that
        // range names the same type in either table.
        contentItemTypes[MaskedBallDetailAdapter.ItemViewType.TOPIC_NAME.ordinal()] = 1;
        contentItemTypes[MaskedBallDetailAdapter.ItemViewType.TOPIC_INFO.ordinal()] = 2;
        contentItemTypes[MaskedBallDetailAdapter.ItemViewType.DIVIDER_10.ordinal()] = 3;
        contentItemTypes[MaskedBallDetailAdapter.ItemViewType.MEMBER_APPLIED_INFO.ordinal()] = 4;
        contentItemTypes[MaskedBallDetailAdapter.ItemViewType.MEMBER_APPLIED.ordinal()] = 5;
        contentItemTypes[MaskedBallDetailAdapter.ItemViewType.WEB_VIEW.ordinal()] = 6;
        contentItemTypes[MaskedBallDetailAdapter.ItemViewType.PARLOR.ordinal()] = 7;
    }
}
