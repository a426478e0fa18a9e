/*
 * Packs a bus detail, a member list and a board item list, each nullable, into one TripleData as
 * an RxJava Func3, for example to zip three streams into one result.
 */
package com.dorveria.handshake.feature.popup.view.fragment

import com.dorveria.handshake.common.model.ZipData3 as TripleData
import com.dorveria.handshake.api.model.MatchCandidate as GroupMember
import com.dorveria.handshake.mentorboardv1.model.BoardItem2 as BoardItem
import com.dorveria.handshake.popup.model.PopupChatBus as BusDetail
import rx.functions.Func3

internal object ResultCombiner : Func3<BusDetail?, List<GroupMember>?, List<BoardItem>?,
    TripleData<BusDetail?, List<GroupMember>?, List<BoardItem>?>> {
    /**
     * The arguments reach the TripleData constructor in order t1, t2, t3, with nulls passed
     * through as they are.
     */
    override fun call(t1: BusDetail?, t2: List<GroupMember>?, t3: List<BoardItem>?) =
        TripleData(t1, t2, t3)
}
