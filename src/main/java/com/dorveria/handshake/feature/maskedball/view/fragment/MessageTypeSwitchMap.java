/*
 * Maps EMMessage.Type by ordinal to a case number: TXT 1, IMAGE 2, VOICE 3. Any other message type
 * reads 0, so it falls outside those three cases.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment;

import com.hyphenate.chat.EMMessage;

public final class MessageTypeSwitchMap {
    public static final int[] $SwitchMap$com$hyphenate$chat$EMMessage$Type = new int[EMMessage.Type.values().length];

    static {
        $SwitchMap$com$hyphenate$chat$EMMessage$Type[EMMessage.Type.TXT.ordinal()] = 1;
        $SwitchMap$com$hyphenate$chat$EMMessage$Type[EMMessage.Type.IMAGE.ordinal()] = 2;
        $SwitchMap$com$hyphenate$chat$EMMessage$Type[EMMessage.Type.VOICE.ordinal()] = 3;
    }
}
