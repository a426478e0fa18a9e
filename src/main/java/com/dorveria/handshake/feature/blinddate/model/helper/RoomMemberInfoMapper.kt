/*
 * Adapts loadRoomMemberInfo to Func1 so that loadRoomMembers can flatMap each room member into its
 * RoomMemberInfo.
 */
package com.dorveria.handshake.feature.blinddate.model.helper

import com.dorveria.handshake.model3.RoomMemberInfo as RoomMember
import rx.Observable
import rx.functions.Func1

object RoomMemberInfoMapper : Func1<RoomMember, Observable<RoomMemberInfo>> {
    override fun call(it: RoomMember): Observable<RoomMemberInfo> {
        return loadRoomMemberInfo(it)
    }
}
