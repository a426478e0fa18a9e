/*
 * Maps EMMessage.Status by ordinal to a case number: CREATE 1, SUCCESS 2, FAIL 3, and every other
 * status 0. ViewHolderMessageStatusSwitchMap numbers SUCCESS and FAIL differently.
 */
package com.dorveria.handshake.feature.maskedball.view.helper;

import com.hyphenate.chat.EMMessage;

public final class MessageStatusSwitchMap {
    public static final int[] $SwitchMap$com$hyphenate$chat$EMMessage$Status = new int[EMMessage.Status.values().length];

    static {
        $SwitchMap$com$hyphenate$chat$EMMessage$Status[EMMessage.Status.CREATE.ordinal()] = 1;
        $SwitchMap$com$hyphenate$chat$EMMessage$Status[EMMessage.Status.SUCCESS.ordinal()] = 2;
        $SwitchMap$com$hyphenate$chat$EMMessage$Status[EMMessage.Status.FAIL.ordinal()] = 3;
    }
}
