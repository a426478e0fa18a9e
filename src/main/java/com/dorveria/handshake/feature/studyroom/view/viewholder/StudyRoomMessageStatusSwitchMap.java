/*
 * Numbers EMMessage.Status for an int switch, CREATE 1, INPROGRESS 2, SUCCESS 3, FAIL 4; with one
 * slot per status, an unlisted one reads 0.
 */
package com.dorveria.handshake.feature.studyroom.view.viewholder;

import com.hyphenate.chat.EMMessage;

public final class StudyRoomMessageStatusSwitchMap {
    public final static int[] messageStatusMap = new int[EMMessage.Status.values().length];
    static {
        messageStatusMap[EMMessage.Status.CREATE.ordinal()] = 1;
        messageStatusMap[EMMessage.Status.INPROGRESS.ordinal()] = 2;
        messageStatusMap[EMMessage.Status.SUCCESS.ordinal()] = 3;
        messageStatusMap[EMMessage.Status.FAIL.ordinal()] = 4;
    }
}
