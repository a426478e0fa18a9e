/*
 * Maps EMMessage.Type to case numbers by ordinal: IMAGE gives 1, TXT gives 2, and every other type
 * stays 0.
 */
package com.dorveria.handshake.feature.popup.view.datahelper;

import com.hyphenate.chat.EMMessage;

public final class MessageTypeSwitchMap {
    public final static int[] messageTypeMap = new int[EMMessage.Type.values().length];
    static {
        messageTypeMap[EMMessage.Type.IMAGE.ordinal()] = 1;
        messageTypeMap[EMMessage.Type.TXT.ordinal()] = 2;
    }
}
