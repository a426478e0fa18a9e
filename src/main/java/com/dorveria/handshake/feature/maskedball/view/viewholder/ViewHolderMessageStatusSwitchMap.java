/*
 * Maps EMMessage.Status by ordinal: SUCCESS 1, FAIL 2, others 0. CREATE reads 0 here, although
 * MessageStatusSwitchMap gives it 1.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder;

import com.hyphenate.chat.EMMessage;

public final class ViewHolderMessageStatusSwitchMap {
    public static final int[] $SwitchMap$com$hyphenate$chat$EMMessage$Status = new int[EMMessage.Status.values().length];

    static {
        $SwitchMap$com$hyphenate$chat$EMMessage$Status[EMMessage.Status.SUCCESS.ordinal()] = 1;
        $SwitchMap$com$hyphenate$chat$EMMessage$Status[EMMessage.Status.FAIL.ordinal()] = 2;
    }
}
