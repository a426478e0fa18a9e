/*
 * Maps MaskedBallActionType constants, by ordinal, to case numbers in two tables that the static
 * initializer fills once; any constant not written into a table reads 0 there.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment;

/**
 * Two tables over MaskedBallActionType ordinals with different numbering, so a number only has
 * meaning against the table it came from.
 */
public final class ApplicationActionSwitchMap {
    /**
     * First table covers four actions: CONFIRM_ROLE 1, SIGN_INFO 2, REQUEST_CALENDAR_PERMISSION 3
     * and DEMO 4. APPLICATION_DETAIL, BLACK, CANCEL, FAILURE and FORBIDDEN are 0 here.
     */
    public static final int[] $SwitchMap$com$zaih$handshake$feature$maskedball$view$fragment$ApplicationAction = new int[MaskedBallActionType.values().length];
    public static final int[] $SwitchMap$com$zaih$handshake$feature$maskedball$view$fragment$ApplicationAction$;

    static {
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$fragment$ApplicationAction[MaskedBallActionType.CONFIRM_ROLE.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$fragment$ApplicationAction[MaskedBallActionType.SIGN_INFO.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$fragment$ApplicationAction[MaskedBallActionType.REQUEST_CALENDAR_PERMISSION.ordinal()] = 3;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$fragment$ApplicationAction[MaskedBallActionType.DEMO.ordinal()] = 4;
        // Second table covers nine actions. Numbers 1, 3 and 4 name the same constants as in the
        // first table, but 2 means APPLICATION_DETAIL here and SIGN_INFO there.
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$fragment$ApplicationAction$ = new int[MaskedBallActionType.values().length];
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$fragment$ApplicationAction$[MaskedBallActionType.CONFIRM_ROLE.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$fragment$ApplicationAction$[MaskedBallActionType.APPLICATION_DETAIL.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$fragment$ApplicationAction$[MaskedBallActionType.REQUEST_CALENDAR_PERMISSION.ordinal()] = 3;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$fragment$ApplicationAction$[MaskedBallActionType.DEMO.ordinal()] = 4;
        // SIGN_INFO moves from 2 to 5: looking it up gives 2 in the first table and 5 in this one,
        // and reading 2 back against this table would give APPLICATION_DETAIL instead.
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$fragment$ApplicationAction$[MaskedBallActionType.SIGN_INFO.ordinal()] = 5;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$fragment$ApplicationAction$[MaskedBallActionType.BLACK.ordinal()] = 6;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$fragment$ApplicationAction$[MaskedBallActionType.CANCEL.ordinal()] = 7;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$fragment$ApplicationAction$[MaskedBallActionType.FAILURE.ordinal()] = 8;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$fragment$ApplicationAction$[MaskedBallActionType.FORBIDDEN.ordinal()] = 9;
    }
}
