/*
 * Creates a BoardApi service from the Mentorboardv1NetManager instance on each call and returns
 * its onlineConfig observable, subscribed on the RxJava IO scheduler.
 */
package com.dorveria.handshake.openboard.api

import com.dorveria.handshake.mentorboardv1.Mentorboardv1NetManager
import com.dorveria.handshake.boards.api.BoardApi as OPENBOARDApi
import com.dorveria.handshake.boards.model.Board
import com.dorveria.handshake.boards.model.FeatureConfig
import rx.schedulers.Schedulers

object OpenBoardApi {
fun fetchOpenBoards(): rx.Observable<Board<FeatureConfig>> {
    val api = Mentorboardv1NetManager.getInstance().createService(OPENBOARDApi::class.java)
    return api.onlineConfig.subscribeOn(Schedulers.io())
}
}
