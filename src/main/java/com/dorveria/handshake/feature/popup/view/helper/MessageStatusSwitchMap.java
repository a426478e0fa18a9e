/*
 * Maps EMMessage.Status by ordinal: SUCCESS gives 1, FAIL gives 2, and any other status reads the
 * default 0.
 */
package com.dorveria.handshake.feature.popup.view.helper;

import com.hyphenate.chat.EMMessage;

public final class MessageStatusSwitchMap {
    public final static int[] messageStatusMap = new int[EMMessage.Status.values().length];
    static {
        messageStatusMap[EMMessage.Status.SUCCESS.ordinal()] = 1;
        messageStatusMap[EMMessage.Status.FAIL.ordinal()] = 2;
    }
}
