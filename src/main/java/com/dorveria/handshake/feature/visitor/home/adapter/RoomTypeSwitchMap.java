/*
 * Gives each listed VisitorHomeAdapter.ItemViewType a case number from 1 to 8, read as
 * itemViewTypeMap[type.ordinal()], so a switch can run on plain ints.
 */
package com.dorveria.handshake.feature.visitor.home.adapter;

public final class RoomTypeSwitchMap {
    /**
     * Sized from values(), so every ordinal is in range; e.g. CHAT maps to 7, and a constant not
     * set below maps to 0.
     */
    public final static int[] itemViewTypeMap = new int[VisitorHomeAdapter.ItemViewType.values().length];
    static {
        itemViewTypeMap[VisitorHomeAdapter.ItemViewType.LISTENING_ROOM.ordinal()] = 1;
        itemViewTypeMap[VisitorHomeAdapter.ItemViewType.TOPIC.ordinal()] = 2;
        itemViewTypeMap[VisitorHomeAdapter.ItemViewType.PARLOR_ROOM.ordinal()] = 3;
        itemViewTypeMap[VisitorHomeAdapter.ItemViewType.LATER_TOPIC.ordinal()] = 4;
        itemViewTypeMap[VisitorHomeAdapter.ItemViewType.PUBLIC_ROOM.ordinal()] = 5;
        itemViewTypeMap[VisitorHomeAdapter.ItemViewType.MODULE_TITLE.ordinal()] = 6;
        itemViewTypeMap[VisitorHomeAdapter.ItemViewType.CHAT.ordinal()] = 7;
        itemViewTypeMap[VisitorHomeAdapter.ItemViewType.BLIND_DATE_ROOM.ordinal()] = 8;
    }
}
