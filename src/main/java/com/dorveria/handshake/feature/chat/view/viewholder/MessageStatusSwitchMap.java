/*
 * Maps EMMessage.Status ordinals to codes 1 through 4 in the order CREATE, INPROGRESS, SUCCESS,
 * FAIL; a status not listed reads 0.
 */
package com.dorveria.handshake.feature.chat.view.viewholder;

import com.hyphenate.chat.EMMessage;

public final class MessageStatusSwitchMap {
    public static final int[] messageStatus = new int[EMMessage.Status.values().length];

    static {
        messageStatus[EMMessage.Status.CREATE.ordinal()] = 1;
        messageStatus[EMMessage.Status.INPROGRESS.ordinal()] = 2;
        messageStatus[EMMessage.Status.SUCCESS.ordinal()] = 3;
        messageStatus[EMMessage.Status.FAIL.ordinal()] = 4;
    }
}
