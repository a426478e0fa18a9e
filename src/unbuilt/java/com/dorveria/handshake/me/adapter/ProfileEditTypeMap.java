package com.dorveria.handshake.me.adapter;

/**
 * Maps each ProfileEditAdapter.ViewType ordinal to a case number. Ordinals are read when this
 * class loads, so reordering the enum keeps the mapping by name.
 */
public final class ProfileEditTypeMap {
    public static final int[] $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType = new int[ProfileEditAdapter.ViewType.values().length];
    public static final int[] $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType$;

    static {
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType[ProfileEditAdapter.ViewType.EDITOR.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType[ProfileEditAdapter.ViewType.IMAGE.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType[ProfileEditAdapter.ViewType.GENDER.ordinal()] = 3;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType[ProfileEditAdapter.ViewType.CITY.ordinal()] = 4;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType[ProfileEditAdapter.ViewType.BIRTHDAY.ordinal()] = 5;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType[ProfileEditAdapter.ViewType.THREEVIEWSTEST.ordinal()] = 6;
        // CITY and GENDER swap places here: CITY is 3 and GENDER 4, while the first table has
        // GENDER 3 and CITY 4. A switch must read the table its case numbers were written for.
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType$ = new int[ProfileEditAdapter.ViewType.values().length];
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType$[ProfileEditAdapter.ViewType.EDITOR.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType$[ProfileEditAdapter.ViewType.IMAGE.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType$[ProfileEditAdapter.ViewType.CITY.ordinal()] = 3;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType$[ProfileEditAdapter.ViewType.GENDER.ordinal()] = 4;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType$[ProfileEditAdapter.ViewType.BIRTHDAY.ordinal()] = 5;
        $SwitchMap$com$zaih$handshake$feature$me$ui$adapter$ProfileEditAdapter$ViewType$[ProfileEditAdapter.ViewType.THREEVIEWSTEST.ordinal()] = 6;
    }
}
