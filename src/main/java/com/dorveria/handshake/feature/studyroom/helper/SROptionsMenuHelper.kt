/*
 * Wires the options button to a popup menu of invite, voice auto-play toggle and report items, and
 * routes the chosen key to an action. The toggle item is built from the stored
 * sr_auto_play_voice_enabled preference, so the menu always offers the opposite of the current
 * setting. Invite posts an OrderIndexHolder on RxBus, which SRShareHelper turns into a share
 * dialog when its pageId matches that fragment's hashId. Report opens a browser page built from
 * the room id.
 */
package com.dorveria.handshake.feature.studyroom.helper

import android.view.View
import android.widget.ImageView
import com.dorveria.handshake.R
import com.dorveria.handshake.moment.action.ActionItem
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.maskedball.model.chat.WebUrlBuilder
import com.dorveria.handshake.feature.moment.view.popupwindow.MomentMenuPopupWindow
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class SROptionsMenuHelper : SRDetailFragmentObserver() {

    /**
     * The preference defaults to true, so before anything is stored the item offered is
     * close_auto_play.
     */
    private fun createAutoPlayItem(): ActionItem {
        val enabled = PrefsStore.instance.getBoolean("sr_auto_play_voice_enabled", true)
        return if (enabled) {
            ActionItem("close_auto_play", "关闭语音自动播放")
        } else {
            ActionItem("open_auto_play", "开启语音自动播放")
        }
    }

    private fun createInviteItem(): ActionItem {
        return ActionItem("invite", "邀请好友")
    }

    private fun createReportItem(): ActionItem {
        return ActionItem("report", "举报")
    }

    private fun createMenuItems(): List<ActionItem> {
        return ArrayList<ActionItem>().apply { add(createInviteItem()); add(createAutoPlayItem()); add(createReportItem()) }
    }

    /**
     * Runs on every start; setOnClickListener replaces the previous listener, so repeated starts
     * do not stack listeners.
     */
    override fun onStart() {
        super.onStart()
        val fragment = fragment ?: return
        val buttonOptions = fragment.findView<ImageView>(R.id.button_options) ?: return
        buttonOptions.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                showMenu(buttonOptions)
            }
        })
    }

    /**
     * Keys chosen in the popup go to handleMenuAction; errors and completion are ignored by the
     * empty handlers.
     */
    private fun showMenu(anchor: View) {
        if (!hasViewModel()) return
        MomentMenuPopupWindow(anchor.context, createMenuItems())
                .showAboveAnchor(anchor)
                .subscribe(Consumer<String> { key -> handleMenuAction(key) }, Consumer<Throwable> { }, Action { })
    }

    /**
     * Any key not listed here does nothing.
     */
    private fun handleMenuAction(key: String) {
        when (key) {
            "report" -> reportStudyRoom()
            "invite" -> postInviteEvent()
            "open_auto_play" -> setAutoPlayVoice(true)
            "close_auto_play" -> setAutoPlayVoice(false)
            else -> {
            }
        }
    }

    /**
     * Stores the new value so the next createAutoPlayItem offers the opposite item, records it as
     * the is_auto_play profile property in analytics, and confirms with a toast.
     */
    private fun setAutoPlayVoice(enabled: Boolean) {
        PrefsStore.instance.putBoolean("sr_auto_play_voice_enabled", enabled)
        SensorsAnalytics.getInstance().profileSet("is_auto_play", enabled)
        showToast(if (enabled) "已开启语音自动播放" else "已关闭语音自动播放")
    }

    /**
     * Does nothing when the view model has no room id.
     */
    private fun reportStudyRoom() {
        val roomId = studyRoomDetailViewModel.userInfo?.id ?: return
        val url = WebUrlBuilder.buildStudyRoomUrl(roomId)
        BrowserFragment.newInstance(url, "").postShowEvent()
    }

    /**
     * Posts nothing when fragmentId is null.
     */
    private fun postInviteEvent() {
        val hashId = fragmentId ?: return
        RxBus.post(OrderIndexHolder(hashId))
    }
}
