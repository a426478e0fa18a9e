/*
 * Assigns case numbers 1 to 4 to the EMMessage.Status values CREATE, INPROGRESS, SUCCESS and FAIL,
 * in that order; a status outside these four reads 0 from messageStatusMap.
 */
package com.dorveria.handshake.feature.studyroom.view.viewholder;

import com.hyphenate.chat.EMMessage;

public final class StudyRoomMessageStatusAltSwitchMap {
    public final static int[] messageStatusMap = new int[EMMessage.Status.values().length];
    static {
        messageStatusMap[EMMessage.Status.CREATE.ordinal()] = 1;
        messageStatusMap[EMMessage.Status.INPROGRESS.ordinal()] = 2;
        messageStatusMap[EMMessage.Status.SUCCESS.ordinal()] = 3;
        messageStatusMap[EMMessage.Status.FAIL.ordinal()] = 4;
    }
}
