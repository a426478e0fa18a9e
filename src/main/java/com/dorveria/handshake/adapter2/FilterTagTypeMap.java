/*
 * Holds two int arrays, each indexed by a TopicFilterAdapter.FilterViewType ordinal and filled
 * once in the static initializer; callers read a slot to turn a constant into a small case number.
 */
package com.dorveria.handshake.adapter2;

/**
 * Ordinal-indexed case numbers for TopicFilterAdapter.FilterViewType. Both tables assign FILTER_GROUP 1,
 * CATEGORY_TAG 2 and PERIOD_TAG 3; any other constant reads 0.
 */
public final class FilterTagTypeMap {
    /**
     * Sized from values().length so every constant has a slot; this initializer runs before the
     * static block below because static initializers execute in textual order.
     */
    public static final int[] $SwitchMap$com$zaih$handshake$feature$filter$ui$adapter$FilterAdapter$ViewType = new int[TopicFilterAdapter.FilterViewType.values().length];
    public static final int[] $SwitchMap$com$zaih$handshake$feature$filter$ui$adapter$FilterAdapter$ViewType$;

    static {
        $SwitchMap$com$zaih$handshake$feature$filter$ui$adapter$FilterAdapter$ViewType[TopicFilterAdapter.FilterViewType.FILTER_GROUP.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$filter$ui$adapter$FilterAdapter$ViewType[TopicFilterAdapter.FilterViewType.CATEGORY_TAG.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$filter$ui$adapter$FilterAdapter$ViewType[TopicFilterAdapter.FilterViewType.PERIOD_TAG.ordinal()] = 3;
        // The second table is a blank final, so it must be created here, exactly once, before its
        // slots are written.
        $SwitchMap$com$zaih$handshake$feature$filter$ui$adapter$FilterAdapter$ViewType$ = new int[TopicFilterAdapter.FilterViewType.values().length];
        $SwitchMap$com$zaih$handshake$feature$filter$ui$adapter$FilterAdapter$ViewType$[TopicFilterAdapter.FilterViewType.FILTER_GROUP.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$filter$ui$adapter$FilterAdapter$ViewType$[TopicFilterAdapter.FilterViewType.CATEGORY_TAG.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$filter$ui$adapter$FilterAdapter$ViewType$[TopicFilterAdapter.FilterViewType.PERIOD_TAG.ordinal()] = 3;
    }
}
