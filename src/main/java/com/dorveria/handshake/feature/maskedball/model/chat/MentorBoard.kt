/*
 * Reads two things from the boards service, each call subscribed on the IO scheduler and narrowed
 * by a mapper object. The captain board gives either its whole list or its first entry, and the
 * crowd settings give their first value.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

import com.dorveria.handshake.boards.BoardsClient
import com.dorveria.handshake.boards.api.BoardApi
import com.dorveria.handshake.boards.model.Board
import com.dorveria.handshake.boards.model.CaptainBoard
import com.dorveria.handshake.boards.model.CaptainItem
import com.dorveria.handshake.boards.model.MessageLimit
import rx.Observable
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * 获取大神列表
 */
fun fetchBoardList(): Observable<List<CaptainItem>?> {
    return BoardsClient.getInstance().createService(BoardApi::class.java)
        .flashCaptain
        .subscribeOn(Schedulers.io())
        .map(BoardListMapper)
}

/**
 * 获取第一个大神
 */
fun fetchFirstBoardItem(): Observable<CaptainItem?> {
    return BoardsClient.getInstance().createService(BoardApi::class.java)
        .flashCaptain
        .subscribeOn(Schedulers.io())
        .map(FirstBoardItemMapper)
}

/**
 * Emits the first MessageLimit of the crowd settings, or null when there is none.
 */
fun fetchBoardDetail(): Observable<MessageLimit?> {
    return BoardsClient.getInstance().createService(BoardApi::class.java)
        .crowdSettings
        .subscribeOn(Schedulers.io())
        .map(BoardDetailMapper)
}

private object BoardListMapper : Func1<CaptainBoard?, List<CaptainItem>?> {
    override fun call(board: CaptainBoard?): List<CaptainItem>? = board?.captains
}

private object FirstBoardItemMapper : Func1<CaptainBoard, CaptainItem?> {
    /**
     * Unlike BoardListMapper, this takes a non-null board; getOrNull gives null for an empty or
     * missing list instead of throwing.
     */
    override fun call(board: CaptainBoard): CaptainItem? = board.captains?.getOrNull(0)
}

private object BoardDetailMapper : Func1<Board<MessageLimit>, MessageLimit?> {
    override fun call(board: Board<MessageLimit>): MessageLimit? = board.values?.getOrNull(0)
}
