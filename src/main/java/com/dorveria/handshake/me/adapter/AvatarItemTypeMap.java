/*
 * Provides two tables that translate AvatarAdapter.ViewType ordinals into case numbers 1 to 4,
 * filled once at class initialization and identical in content.
 */
package com.dorveria.handshake.me.adapter;

public final class AvatarItemTypeMap {
    /**
     * Index with ViewType.ordinal(); AVATAR_ITEM reads 1, WANTED_TITLE 2, NOT_LOGIN 3 and
     * WEB_VIEW_I_SAY 4, and any other constant reads the default 0.
     */
    public static final int[] $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$AvatarAdapter$ViewType = new int[AvatarAdapter.ViewType.values().length];
    public static final int[] $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$AvatarAdapter$ViewType$;

    static {
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$AvatarAdapter$ViewType[AvatarAdapter.ViewType.AVATAR_ITEM.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$AvatarAdapter$ViewType[AvatarAdapter.ViewType.WANTED_TITLE.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$AvatarAdapter$ViewType[AvatarAdapter.ViewType.NOT_LOGIN.ordinal()] = 3;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$AvatarAdapter$ViewType[AvatarAdapter.ViewType.WEB_VIEW_I_SAY.ordinal()] = 4;
        // The second table repeats the same four assignments, so for example NOT_LOGIN maps to 3
        // whichever array a caller reads.
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$AvatarAdapter$ViewType$ = new int[AvatarAdapter.ViewType.values().length];
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$AvatarAdapter$ViewType$[AvatarAdapter.ViewType.AVATAR_ITEM.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$AvatarAdapter$ViewType$[AvatarAdapter.ViewType.WANTED_TITLE.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$AvatarAdapter$ViewType$[AvatarAdapter.ViewType.NOT_LOGIN.ordinal()] = 3;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$AvatarAdapter$ViewType$[AvatarAdapter.ViewType.WEB_VIEW_I_SAY.ordinal()] = 4;
    }
}
