/*
 * Acts on menu choices for chat messages and room seats in chat fragments, through RxBus events
 * filtered to the owning fragment. When attached to a fragment's lifecycle, onCreate keeps a weak
 * reference to the fragment and subscribes to ChatMessageEvent and SeatInfo. Message menu titles
 * branch to copying text, saving an image, reporting or kicking a user. Seat presses open a small
 * menu that leads to a kick confirmation or a report page. Room id and room type come from the
 * concrete fragment class, so each action silently stops when the fragment is gone or
 * unrecognised.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.hyphenate.chat.EMImageMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.chat.EMVoiceMessageBody
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.text.Toaster
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.feature.maskedball.model.chat.WebUrlBuilder
import com.dorveria.handshake.feature.maskedball.model.event.ChatMessageEvent
import com.dorveria.handshake.feature.report.view.dialog.ReportTypeDialog
import com.dorveria.handshake.feature.spy.detail.SpyRoomDetailFragment
import com.dorveria.handshake.feature.square.view.dialog.SquareMenuDialog
import com.dorveria.handshake.feature.studyroom.view.fragment.StudyRoomDetailFragment
import com.dorveria.handshake.board.view.BlindDateFragment2
import com.dorveria.handshake.file.FileDownloadHelper
import com.dorveria.handshake.audio.file.FileUtils
import com.dorveria.handshake.audio.file.StoragePaths
import com.dorveria.handshake.groupchat.model.InviteToJoinRoomEvent
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.report.request.CreateContentReport
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import java.io.File
import java.lang.ref.WeakReference
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1

/**
 * Must be added as an observer of an FDFragment's lifecycle; nothing is subscribed until ON_CREATE
 * arrives.
 */
class ChatMessageMenuHelper : LifecycleObserver {

    companion object Handlers {}

    /**
     * A weak reference keeps this helper from holding the fragment in memory; every action rereads
     * it and may find null.
     */
    private var fragmentRef: WeakReference<FDFragment?>? = null

    private val fragment: FDFragment?
        get() = fragmentRef?.get()

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(lifecycleOwner: LifecycleOwner) {
        // If the owner is not an FDFragment, the reference wraps null and observeMenuEvents
        // returns without subscribing.
        fragmentRef = WeakReference(lifecycleOwner as? FDFragment)
        observeMenuEvents()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        fragmentRef?.clear()
        fragmentRef = null
    }

    private fun observeMenuEvents() {
        val fragment = this.fragment ?: return
        // RxBus is shared by every open chat screen; MenuItemFilter keeps only events whose
        // pageId equals this fragment's hashId.
        fragment.addSubscription(
            fragment.bindToLifecycle(RxBus.observe(ChatMessageEvent::class.java))
                .filter(MenuItemFilter(fragment))
                .subscribe(
                    Action1<ChatMessageEvent> { event -> this.handleMenuItemClick(event) },
                    IgnoreThrowableAction()
                )
        )
        // Seat long presses are matched by pageId against hashId and open the report menu for that
        // user.
        fragment.addSubscription(
            fragment.bindToLifecycle(RxBus.observe(SeatInfo::class.java))
                .filter(FragmentMatchFilter(fragment))
                .subscribe(
                    Action1<SeatInfo> { seat ->
                        showReportMenu(seat.userId, seat.enabled)
                    },
                    IgnoreThrowableAction()
                )
        )
    }

    private fun handleMenuItemClick(event: ChatMessageEvent) {
        // Branches on the menu item's display title, so these strings must match the labels the
        // menu posted. Unknown titles are ignored, and the invite branch forwards pageId, header
        // and the sender id.
        when (event.title) {
            "保存" -> saveImage(event.message)
            "复制" -> copyText(event.message)
            "举报" -> reportMessage(event)
            "邀请上麦" -> RxBus.post(InviteToJoinRoomEvent(event.pageId, event.header, event.message.from))
            "踢出房间" -> kickFromRoomItem(event)
            else -> {}
        }
    }

    private fun copyText(message: EMMessage) {
        // Only text bodies yield a string; image or voice messages copy nothing and show no toast.
        val text = (message.body as? EMTextMessageBody)?.message
        if (!text.isNullOrEmpty()) {
            val clipboard = fragment?.activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            val clip = ClipData.newPlainText("Text", text)
            clipboard?.setPrimaryClip(clip)
            fragment?.showShortToast("已复制")
        }
    }

    /**
     * Prefers copying an existing local file, falls back to downloading the remote URL, and shows
     * a toast only when neither source exists.
     */
    private fun saveImage(message: EMMessage) {
        val imageBody = message.body as? EMImageMessageBody
        val localUrl = imageBody?.localUrl
        // A random file name under the public Pictures directory is computed before the source is
        // known, so each save gets its own target.
        val destination = StoragePaths.getPublicPath(
            Environment.DIRECTORY_PICTURES,
            null,
            StoragePaths.randomId(),
            null
        )

        if (!localUrl.isNullOrEmpty() && File(localUrl).exists()) {
            buildAndHandleMessage(localUrl, destination)
        } else {
            val remoteUrl = imageBody?.remoteUrl
            if (!remoteUrl.isNullOrEmpty()) {
                saveImageToAlbum(remoteUrl, destination)
            } else {
                fragment?.showShortToast("无法下载图片")
            }
        }
    }

    private fun buildAndHandleMessage(source: String, destination: String) {
        // The copied path goes to scanImageFile, which treats a null or empty path as a failed
        // save.
        scanImageFile(FileUtils.copyFile(source, destination))
    }

    private fun saveImageToAlbum(url: String, destination: String) {
        // Results are moved to the main thread for the toast and scan. doOnError shows the failure
        // toast, and IgnoreThrowableAction then swallows the error.
        FileDownloadHelper
            .downloadAndRename(url, destination)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(Action1<Throwable> {
                fragment?.showShortToast("图片保存失败")
            })
            .subscribe(
                Action1<File> { file -> this.scanImageFile(file?.absolutePath) },
                IgnoreThrowableAction()
            )
    }

    private fun scanImageFile(path: String?) {
        // The application context is used, so a scan can still run after the fragment is gone.
        val context = ContextHolder.applicationContext ?: return
        if (path.isNullOrEmpty()) {
            Toaster.showShort("图片保存失败")
            return
        }
        // The scan callback may arrive off the main thread, which is why MediaScanListener posts
        // its toast to the main looper.
        MediaScannerConnection.scanFile(context, arrayOf(path), null, MediaScanListener)
    }

    private fun kickFromRoomItem(event: ChatMessageEvent) {
        // The event header serves as the user id; a null header does nothing.
        event.header?.let(this::confirmKick)
    }

    /**
     * Shows a confirmation dialog whose texts depend on room type, and kicks only when the dialog
     * emits true.
     */
    private fun confirmKick(userId: String) {
        val roomType = getRoomType()
        val fragment = this.fragment ?: return

        val dialogBuilder = BuilderDialogFragment.Builder()
        if (roomType == "study") {
            dialogBuilder.setTitle("确定要踢出吗？")
            dialogBuilder.setSubtitle("确定")
            dialogBuilder.setConfirmText("取消")
        } else {
            dialogBuilder.setTitle("你确认要把这位旁听者“踢出”房间吗？")
            dialogBuilder.setSubtitle("踢出")
            dialogBuilder.setConfirmText("再想想")
        }

        fragment.addSubscription(
            fragment.bindToLifecycle(dialogBuilder.build().bindCancelButton())
                .subscribe(
                    Action1<Boolean> { confirmed ->
                        if (confirmed == true) {
                            kickFromRoom(userId, roomType)
                        }
                    },
                    IgnoreThrowableAction()
                )
        )
    }

    /**
     * Returns without feedback when the id is empty, no room id can be derived or the fragment has
     * been released.
     */
    private fun kickFromRoom(userId: String, roomType: String) {
        if (userId.isEmpty()) return
        val roomId = getRoomId() ?: return
        val fragment = this.fragment ?: return

        // Success goes to ReportSuccessAction, and HTTP errors are shown as toasts by
        // HttpErrorToastHandler.
        fragment.addSubscription(
            fragment.bindToLifecycle(RadioMemberKicker.kickOutMember(roomId, roomType, userId))
                .subscribe(
                    ReportSuccessAction(fragment, this, roomId, roomType, userId),
                    HttpErrorToastHandler(fragment)
                )
        )
    }

    private fun getRoomType(): String {
        // Every other fragment, including a released one, counts as "group".
        return if (fragment is StudyRoomDetailFragment) "study" else "group"
    }

    /**
     * Each supported fragment class stores its room id differently; any other type yields null,
     * which blocks kicking and report pages.
     */
    private fun getRoomId(): String? {
        val current = fragment
        return when (current) {
            is BlindDateFragment2 -> current.roomId
            is GroupChatDetailFragment -> current.roomState?.roomDetail?.room?.id
            is StudyRoomDetailFragment -> current.viewModel.userInfo?.id
            is SpyRoomDetailFragment -> current.viewModel.roomLiveData.value?.id
            else -> null
        }
    }

    private fun reportMessage(event: ChatMessageEvent) {
        var reportContent: String? = null

        val message = event.message
        val messageBody = message.body

        // Report content is the remote URL for image and voice bodies and the text for text
        // bodies; other body types leave it null and no dialog opens.
        when (messageBody) {
            is EMImageMessageBody -> reportContent = messageBody.remoteUrl
            is EMVoiceMessageBody -> reportContent = messageBody.remoteUrl
            is EMTextMessageBody -> reportContent = messageBody.message
        }

        if (!reportContent.isNullOrEmpty()) {
            val request = CreateContentReport.CreateContentReportBuilder()
            request.scene = event.subtitle
            request.hxId = message.from
            request.userId = event.header
            // A room id carried in event.extra takes precedence over the one derived from the
            // fragment.
            request.roomId = event.extra ?: getRoomId()
            request.topicId = event.footer
            request.isParty = event.checked

            // The report kind follows the event flags, not the body class, and isImage wins over
            // isVoice. For example, isImage false and isVoice true build an audio report from the
            // voice URL.
            val report = if (event.isImage) {
                request.imageContent = reportContent
                request.buildImage()
            } else if (event.isVoice == true) {
                request.audioContent = reportContent
                request.buildAudio()
            } else {
                request.textContent = reportContent
                request.buildText()
            }

            ReportTypeDialog.newInstance(report).show()
        }
    }

    private fun showReportMenu(userId: String, showKickOption: Boolean) {
        // The kick entry appears only when the seat is enabled and isRoomActive holds. Otherwise
        // the menu has just the report entry, so index 0 changes meaning.
        val options = if (isRoomActive() && showKickOption) {
            listOf("踢出房间", "举报")
        } else {
            listOf("举报")
        }

        val dialog = SquareMenuDialog.newInstance(options.toTypedArray())
        // This subscription is not registered with the fragment, and errors and completion are
        // ignored.
        dialog.result.subscribe(
            Consumer<Int> { index -> dispatchMenuAction(options.getOrNull(index), userId) },
            IgnoreErrorAction,
            NoOpAction
        )
    }

    private fun dispatchMenuAction(action: String?, userId: String?) {
        when (action) {
            "踢出房间" -> {
                if (!userId.isNullOrEmpty()) {
                    confirmKick(userId)
                }
            }
            "举报" -> {
                if (!userId.isNullOrEmpty()) {
                    openReportPage(userId)
                }
            }
        }
    }

    private fun openReportPage(userId: String) {
        // Without a room id the report page is not opened.
        val roomId = getRoomId() ?: return
        BrowserFragment.newInstance(WebUrlBuilder.buildCrowdUrl(userId, roomId), "举报").postShowEvent()
    }

    private fun isRoomActive(): Boolean {
        // Only a GroupChatDetailFragment whose roomState exists and is not a crowd member counts
        // as active.
        val current = fragment as? GroupChatDetailFragment
        val roomState = current?.roomState
        return roomState != null && !roomState.isCrowdMember
    }

    /**
     * Called only from ReportSuccessAction, and only after a successful kick in a study room.
     */
    private fun trackKickKeepRoom(roomId: String?, userId: String?) {
        SensorsAnalytics.getInstance().track2("kickKeepRoom", hashMapOf<String, Any?>(
            "room_id" to roomId,
            "friend_id" to userId
        ))
    }

    private class MenuItemFilter(private val fragment: FDFragment) : Func1<ChatMessageEvent, Boolean> {
        override fun call(event: ChatMessageEvent): Boolean {
            // Equal hashId and pageId tie the event to this screen's menu.
            return fragment.hashId == event.pageId
        }
    }

    private class FragmentMatchFilter(private val fragment: FDFragment) : Func1<SeatInfo, Boolean> {
        override fun call(seatInfo: SeatInfo): Boolean {
            return fragment.hashId == seatInfo.pageId
        }
    }

    /**
     * Success handler for the kick request; it always toasts and records analytics only for study
     * rooms.
     */
    private class ReportSuccessAction(
        private val fragment: FDFragment,
        private val helper: ChatMessageMenuHelper,
        private val roomId: String,
        private val roomType: String,
        private val userId: String
    ) : Action1<Unit?> {
        override fun call(result: Unit?) {
            fragment.showShortToast("操作成功")
            if (roomType == "study") {
                helper.trackKickKeepRoom(roomId, userId)
            }
        }
    }

    /**
     * A single stateless listener shared by all scans; it only forwards the result to the main
     * thread.
     */
    private object MediaScanListener : MediaScannerConnection.OnScanCompletedListener {
        override fun onScanCompleted(path: String?, uri: Uri?) {
            Handler(Looper.getMainLooper()).post(ScanResultRunnable(uri))
        }

        private class ScanResultRunnable(private val uri: Uri?) : Runnable {
            override fun run() {
                // A null uri from the scanner is treated as a failed save.
                Toaster.showShort(if (uri != null) "图片已保存至相册" else "图片保存失败")
            }
        }
    }

    /**
     * Error callback for the dialog result, ignoring failures.
     */
    private object IgnoreErrorAction : Consumer<Throwable> {
        override fun accept(t: Throwable?) {}
    }

    /**
     * Completion callback for the dialog result, with nothing to do.
     */
    private object NoOpAction : Action {
        override fun run() {}
    }
}
