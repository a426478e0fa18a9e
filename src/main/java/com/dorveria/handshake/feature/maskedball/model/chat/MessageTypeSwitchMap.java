/*
 * Maps EMMessage.Type ordinals for TXT, IMAGE and VOICE to 1, 2 and 3; every other message type
 * reads 0.
 */
package com.dorveria.handshake.feature.maskedball.model.chat;

import com.hyphenate.chat.EMMessage;

public final class MessageTypeSwitchMap {
    public static final int[] messageType = new int[EMMessage.Type.values().length];

    static {
        messageType[EMMessage.Type.TXT.ordinal()] = 1;
        messageType[EMMessage.Type.IMAGE.ordinal()] = 2;
        messageType[EMMessage.Type.VOICE.ordinal()] = 3;
    }
}
