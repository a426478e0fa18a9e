/*
 * Merges the three results of one parallel chat load into a single five-slot tuple for one
 * callback: the application, server date and members triple, the board items, and the messages.
 */
package com.dorveria.handshake.feature.biggroupchat.bak

import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.common.rx.DataTuple5
import com.dorveria.handshake.common.model.ZipData3 as ErrorAction
import com.dorveria.handshake.mentorboardv1.model.BoardItem2 as BoardItem
import com.dorveria.handshake.mentorflashtalk.model.ApplicationDetail
import com.dorveria.handshake.model4.PartyMembers
import java.util.Date
import rx.functions.Func3

internal object ChatDataZipFunc : Func3<ErrorAction<ApplicationDetail?, Date?, PartyMembers?>?, List<BoardItem>?, List<EMMessage>?, DataTuple5<ApplicationDetail?, Date?, PartyMembers?, List<BoardItem>?, List<EMMessage>?>> {

    override fun call(zipData3: ErrorAction<ApplicationDetail?, Date?, PartyMembers?>?, boardItems: List<BoardItem>?, messages: List<EMMessage>?): DataTuple5<ApplicationDetail?, Date?, PartyMembers?, List<BoardItem>?, List<EMMessage>?> {
        // A null triple, which is what the application branch emits after its error is mapped to
        // null, yields null in the first three slots instead of failing.
        return DataTuple5(zipData3?.getFirst(), zipData3?.getSecond(), zipData3?.getThird(), boardItems, messages)
    }
}
