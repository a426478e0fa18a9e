/*
 * Decides when to show or dismiss a dialog that offers to make the user the room admin, for a
 * GroupChatDetailFragment. As a lifecycle observer it binds to the fragment on ON_CREATE, holds it
 * weakly and starts a 15-second countdown that refreshes the fragment's list when it ends.
 * showConfirmDialog weighs the room state and either dismisses any existing dialog or shows one
 * tagged with the room id. dismissConfirmDialog dismisses by the same tag. Both return early when
 * the fragment is gone or the room id is null or empty.
 */
package com.dorveria.handshake.feature.groupchat.presenter

import android.os.CountDownTimer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.feature.maskedball.view.dialog.ConfirmBecomingRoomAdminDialogFragment
import com.dorveria.handshake.feature.maskedball.view.dialog.WithoutAdminUserGuideDialogFragment
import java.lang.ref.WeakReference

class GroupChatBecomeRoomAdminPresenter : LifecycleObserver {

    companion object {
        /**
         * This is the wait in milliseconds before the dialog may appear, and also the starting
         * value of remainingMillis.
         */
        private const val kCountdown: Long = 15000
    }

    private var fragmentRef: WeakReference<GroupChatDetailFragment>? = null
    private var countDownTimer: CountDownTimer? = null

    /**
     * The timer lowers this by 1000 per tick and sets it to 0 on finish; the dialog stays hidden
     * while it is above 0.
     */
    private var remainingMillis: Long = kCountdown

    private val attatchedFragment: GroupChatDetailFragment?
        get() = fragmentRef?.get()

    private fun startCountdown() {
        countDownTimer = object : CountDownTimer(kCountdown, 1000) {

            override fun onFinish() {
                remainingMillis = 0
                attatchedFragment?.refreshList()
            }

            override fun onTick(millisUntilFinished: Long) {
                remainingMillis -= 1000
            }
        }.start()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(lifecycleOwner: LifecycleOwner) {
        // If the owner is not a GroupChatDetailFragment, the reference holds null and the dialog
        // methods return early.
        fragmentRef = WeakReference(lifecycleOwner as? GroupChatDetailFragment)
        startCountdown()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Clearing the reference and cancelling the timer keeps onFinish from calling into a
        // destroyed fragment.
        fragmentRef?.clear()
        fragmentRef = null
        countDownTimer?.cancel()
    }

    fun showConfirmDialog() {
        val fragment = attatchedFragment ?: return
        val roomState = fragment.roomState ?: return
        val roomDetail = roomState.roomDetail
        val roomId = roomDetail?.room?.id
        val duration = roomDetail?.room?.duration ?: 0
        if (roomId.isNullOrEmpty()) {
            return
        }

        // The room id is part of the tag, so each room's dialog is found separately.
        val confirmDialogTag = "ConfirmBecomingRoomAdminDialogFragment@roomId:$roomId"
        val confirmDialog = fragment.activity?.supportFragmentManager?.findFragmentByTag(confirmDialogTag) as? ConfirmBecomingRoomAdminDialogFragment

        val guideDialog = fragment.activity?.supportFragmentManager?.findFragmentByTag("WithoutAdminUserGuideDialogFragment") as? WithoutAdminUserGuideDialogFragment

        // Any true condition hides the dialog: an admin exists or is set, the user is marked not
        // good, the countdown is still running, the guide dialog is present, or duration minus
        // countdownSeconds is 540 or more. For example, 600 and 30 give 570, so there is no
        // dialog. Null flags count as not true.
        if (roomState.existAdminUser == true
                || !roomDetail?.room?.adminId.isNullOrEmpty()
                || roomState.isGoodUser == false
                || remainingMillis > 0
                || duration - fragment.countdownSeconds >= 540
                || guideDialog != null) {
            confirmDialog?.dismissAllowingStateLoss()
            return
        }

        // Showing only when nothing is found under the tag avoids duplicates, and showNow adds the
        // dialog at once so the next lookup finds it.
        if (confirmDialog == null) {
            fragment.activity?.supportFragmentManager?.let {
                val captainAvatar = roomState.chatCaptainList?.firstOrNull()?.captainAvatar
                ConfirmBecomingRoomAdminDialogFragment.newInstance(roomId, captainAvatar, roomDetail?.topic)
                        .showNow(it, confirmDialogTag)
            }
        }
    }

    fun dismissConfirmDialog() {
        val fragment = attatchedFragment ?: return
        val roomId = fragment.roomState?.roomDetail?.room?.id
        if (roomId.isNullOrEmpty()) {
            return
        }

        val confirmDialogTag = "ConfirmBecomingRoomAdminDialogFragment@roomId:$roomId"
        val confirmDialog = fragment.activity?.supportFragmentManager?.findFragmentByTag(confirmDialogTag) as? ConfirmBecomingRoomAdminDialogFragment
        confirmDialog?.dismissAllowingStateLoss()
    }
}
