/*
 * Numbers EMMessage.Status for an int switch: SUCCESS is 1, FAIL is 2, and unassigned statuses
 * keep the array default 0.
 */
package com.dorveria.handshake.feature.popup.view.viewholder;

import com.hyphenate.chat.EMMessage;

public final class PopupMessageStatusSwitchMap {
    public final static int[] messageStatusMap = new int[EMMessage.Status.values().length];
    static {
        messageStatusMap[EMMessage.Status.SUCCESS.ordinal()] = 1;
        messageStatusMap[EMMessage.Status.FAIL.ordinal()] = 2;
    }
}
