package com.dorveria.handshake.adapter2;

/**
 * Ordinal-indexed case numbers for FilterAdapter.ViewType. Both tables assign FILTER_GROUP 1,
 * CATEGORY_TAG 2 and PERIOD_TAG 3; any other constant reads 0.
 */
public final class FilterTagTypeMap {
    public static final int[] $SwitchMap$com$zaih$handshake$feature$filter$ui$adapter$FilterAdapter$ViewType = new int[FilterAdapter.ViewType.values().length];
    public static final int[] $SwitchMap$com$zaih$handshake$feature$filter$ui$adapter$FilterAdapter$ViewType$;

    static {
        $SwitchMap$com$zaih$handshake$feature$filter$ui$adapter$FilterAdapter$ViewType[FilterAdapter.ViewType.FILTER_GROUP.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$filter$ui$adapter$FilterAdapter$ViewType[FilterAdapter.ViewType.CATEGORY_TAG.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$filter$ui$adapter$FilterAdapter$ViewType[FilterAdapter.ViewType.PERIOD_TAG.ordinal()] = 3;
        $SwitchMap$com$zaih$handshake$feature$filter$ui$adapter$FilterAdapter$ViewType$ = new int[FilterAdapter.ViewType.values().length];
        $SwitchMap$com$zaih$handshake$feature$filter$ui$adapter$FilterAdapter$ViewType$[FilterAdapter.ViewType.FILTER_GROUP.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$filter$ui$adapter$FilterAdapter$ViewType$[FilterAdapter.ViewType.CATEGORY_TAG.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$filter$ui$adapter$FilterAdapter$ViewType$[FilterAdapter.ViewType.PERIOD_TAG.ordinal()] = 3;
    }
}
