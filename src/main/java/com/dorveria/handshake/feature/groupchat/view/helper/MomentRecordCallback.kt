/*
 * After a successful response, turns off moment recording in the room state, refreshes the bottom
 * bar, then saves a local record stamped with a computed upload time. Saving runs on the IO
 * scheduler, its result goes to ConferenceTopicAction on the main thread, and its errors are
 * ignored.
 */
package com.dorveria.handshake.feature.groupchat.view.helper

import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.feature.moment.database.realm.conference.MomentRecordUtils
import com.dorveria.handshake.model5.OkResponse
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.util.Date

/**
 * 请求成功后关闭记录入口、刷新底栏并保存本地记录
 */
class MomentRecordCallback(
    private val date: Date,
    private val duration: Long,
    private val recordId: String,
    private val helper: GroupChatBottomBarHelper
) : Action1<OkResponse> {

    override fun call(t: OkResponse) {
        // The flag is cleared before the refresh so the bar shows recording as disabled.
        helper.fragment?.roomState?.enableRecordMoment = false
        helper.refreshBottomBar()
        // 起始时间加上自 nanoTime 起点以来经过的毫秒数
        val uploadDate =
            Date(date.time + (System.nanoTime() - duration) / 1000 / 1000)
        // For example, with date.time 1,000,000 and nanoTime 3,500,000,000 ns past duration, the
        // record gets 1,003,500 ms; integer division drops any sub-millisecond remainder.
        MomentRecordUtils.createRecord(
            recordId,
            uploadDate
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ConferenceTopicAction, IgnoreThrowableAction())
    }
}
