/*
 * Runs the leave-room flow for a group chat. showExitConfirm shows a confirmation dialog whose
 * result goes to ExitConfirmAction, which calls back into leaveRoom unless the conference is to be
 * closed instead. leaveRoom sends the exit request through ApplicationApi on the IO scheduler. It
 * hands a successful response to RoomExitAction and errors to HttpErrorToastHandler. Both
 * subscriptions are tied to the host fragment's lifecycle and registered with it.
 */
package com.dorveria.handshake.feature.groupchat.view.helper

import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.ApplicationApi
import com.dorveria.handshake.model4.OkFlag
import rx.Observable
import rx.schedulers.Schedulers

/**
 * 群聊退出流程 Helper
 */
object GroupChatExitHelper {

    /**
     * 显示退出确认弹窗
     * @param hostFragment 宿主 Fragment
     * @param roomId 房间 ID
     * @param chatId 聊天 ID
     * @param index 索引
     * @param topic 话题名
     * @param startTime 开始时间
     * @param closeConference 是否关闭会议（true 则调 ConferenceHelper.close）
     */
    fun showExitConfirm(
        hostFragment: FDFragment,
        roomId: String?,
        chatId: String?,
        index: Int?,
        topic: String? = null,
        startTime: String? = null,
        closeConference: Boolean = false,
    ) {
        // A null or empty room ID means there is nothing to leave, so no dialog is shown and
        // neither exit path can run.
        if (roomId.isNullOrEmpty()) return

        val builder = BuilderDialogFragment.Builder()
        builder.title = "退出后，你将不能再进入本房间连麦。你确定要退出吗？"
        builder.confirmText = "取消"
        builder.subtitle = "确定"
        // Dialog errors are swallowed by IgnoreThrowableAction, so only an emitted value reaches
        // ExitConfirmAction.
        hostFragment.addSubscription(
            hostFragment.bindToLifecycle(
                builder.build().bindCancelButton()
            ).subscribe(
                ExitConfirmAction(
                    closeConference, hostFragment, roomId, chatId, index, topic, startTime,
                ),
                IgnoreThrowableAction(),
            )
        )
    }

    /**
     * 执行退出房间请求（RxJava）
     */
    fun leaveRoom(
        hostFragment: FDFragment,
        roomId: String?,
        chatId: String?,
        index: Int?,
        topic: String?,
        startTime: String?,
    ) {
        // This public method can be called without the dialog, so the room ID is checked here too.
        if (roomId.isNullOrEmpty()) return
        hostFragment.addSubscription(
            hostFragment.bindToLifecycle(requestRoomExit(roomId))
                .subscribe(
                    RoomExitAction(roomId, hostFragment, startTime, topic, chatId, index),
                    HttpErrorToastHandler(hostFragment),
                )
        )
    }

    private fun requestRoomExit(roomId: String): Observable<OkFlag> {
        return RetrofitClient.getInstance().create(ApplicationApi::class.java)
            .quitApplication(null, roomId)
            .subscribeOn(Schedulers.io())
    }
}
