/*
 * Holds case numbers 1 to 10 for OutlookRoomAdapter.RoomItemType, filled once when the class
 * initializes, so callers can switch on roomItemTypeMap[type.ordinal()] instead of on the enum
 * itself.
 */
package com.dorveria.handshake.feature.outlook.view.adapter;

public final class RoomItemTypeSwitchMap {
    /**
     * The length comes from values(), so there is one slot per constant; e.g.
     * roomItemTypeMap[DIVIDER.ordinal()] gives 9, while an unlisted constant gives 0.
     */
    public final static int[] roomItemTypeMap = new int[OutlookRoomAdapter.RoomItemType.values().length];
    static {
        roomItemTypeMap[OutlookRoomAdapter.RoomItemType.TEST_TITLE.ordinal()] = 1;
        roomItemTypeMap[OutlookRoomAdapter.RoomItemType.TOPIC_NAME.ordinal()] = 2;
        roomItemTypeMap[OutlookRoomAdapter.RoomItemType.QUESTION.ordinal()] = 3;
        roomItemTypeMap[OutlookRoomAdapter.RoomItemType.DATE.ordinal()] = 4;
        roomItemTypeMap[OutlookRoomAdapter.RoomItemType.GUIDE.ordinal()] = 5;
        roomItemTypeMap[OutlookRoomAdapter.RoomItemType.APPLIED_INFO.ordinal()] = 6;
        roomItemTypeMap[OutlookRoomAdapter.RoomItemType.ROOM_APPLIED_INFO.ordinal()] = 7;
        roomItemTypeMap[OutlookRoomAdapter.RoomItemType.ROOM_GUIDE.ordinal()] = 8;
        roomItemTypeMap[OutlookRoomAdapter.RoomItemType.DIVIDER.ordinal()] = 9;
        roomItemTypeMap[OutlookRoomAdapter.RoomItemType.ROOM_HINT.ordinal()] = 10;
    }
}
