/*
 * Gives each listed OutlookSummaryAdapter.ItemType a fixed case number from 1 to 6, looked up as
 * itemTypeMap[type.ordinal()]; the array is sized from values(), and any constant not assigned
 * below reads the default 0.
 */
package com.dorveria.handshake.feature.outlook.view.adapter;

public final class ItemTypeSwitchMap {
    public final static int[] itemTypeMap = new int[OutlookSummaryAdapter.ItemType.values().length];
    static {
        itemTypeMap[OutlookSummaryAdapter.ItemType.TOPIC_NAME.ordinal()] = 1;
        itemTypeMap[OutlookSummaryAdapter.ItemType.QUESTION.ordinal()] = 2;
        itemTypeMap[OutlookSummaryAdapter.ItemType.DATE.ordinal()] = 3;
        itemTypeMap[OutlookSummaryAdapter.ItemType.GUIDE.ordinal()] = 4;
        itemTypeMap[OutlookSummaryAdapter.ItemType.APPLIED_INFO.ordinal()] = 5;
        itemTypeMap[OutlookSummaryAdapter.ItemType.DIVIDER.ordinal()] = 6;
    }
}
