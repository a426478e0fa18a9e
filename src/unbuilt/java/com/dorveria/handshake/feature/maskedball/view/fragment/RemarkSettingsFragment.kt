/*
 * Edits the remark name for a friend, on top of a shared remark and nickname settings screen. The
 * ids and an event filter come from the arguments bundle built by newInstance and are read in
 * initData. Submitting sends the user id and input text to the remark API. On a true result it
 * shows a toast, posts a remark-updated event with the old and new text and a reload event
 * carrying the filter, then goes back. The screen-view tracking copies the source and channel
 * fields from the parent helper.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import com.google.gson.Gson
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.network.model.webview.ReloadMessage as FriendRemarkChangedEvent
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as ErrorHandler
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallApi as RemarkApi
import com.dorveria.handshake.feature.maskedball.model.event.RemarkUpdatedEvent
import com.dorveria.handshake.feature.me.view.fragment.BaseRemarkAndNickNameSettingsFragment
import com.dorveria.handshake.model4.ToUserRequest as RemarkRequest

class RemarkSettingsFragment : BaseRemarkAndNickNameSettingsFragment() {

    // region - Properties
    private var eventFilter: Int? = null
    private var emChatId: String? = null
    private var friendUserId: String? = null
    // endregion

    // region - Override BaseRemarkAndNickNameSettingsFragment

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Bundle.getInt returns 0 when the key is missing, so this value is null only when there
        // are no arguments at all.
        eventFilter = arguments?.getInt("event_filter")
        emChatId = arguments?.getString("friend_em_chat_id")
        friendUserId = arguments?.getString("friend_user_id")
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setTitleText("设置备注")
        setHintText("备注名")
    }

    override fun hasChanged(): Boolean {
        // Any difference, including clearing the text, counts as a change; identical text reports
        // none.
        return getOriginalText() != getInputText()
    }

    override fun trackScreenView() {
        SA_APP_VIEW_SCREEN_HELPER.apply {
            setPageName("设置备注")
            setSourceId(getParentScreenViewHelper()?.getSourceId())
            setSourceName(getParentScreenViewHelper()?.getSourceName())
            setSourceType(getParentScreenViewHelper()?.getSourceType())
            setChannel(getParentScreenViewHelper()?.getChannel())
            trackViewScreen()
        }
    }

    override fun submit() {
        // Nothing is sent without a user id, and this check is what makes the later non-null
        // assertions hold.
        if (friendUserId.isNullOrEmpty()) {
            return
        }
        val remarkRequest = buildRemarkRequest(friendUserId!!, getInputText())
        addSubscription(bindLifecycle(RemarkApi.updateRemark(remarkRequest)).subscribe({ response ->
                    if (response?.result == true) {
                        showToast("修改成功")
                        EventBus.post(RemarkUpdatedEvent(emChatId, friendUserId!!, getOriginalText(), getInputText()))
                        // A missing filter falls back to 0, the same default that newInstance
                        // uses.
                        EventBus.post(FriendRemarkChangedEvent(eventFilter ?: 0))
                        goBack()
                    }
                }, ErrorHandler(this)))
    }

    // endregion

    // region - Private

    private fun buildRemarkRequest(userId: String, remarkName: String?)
            : RemarkRequest {
        return RemarkRequest().apply {
            setUserId(userId)
            setRemarkName(remarkName)
        }
    }
    // endregion

    companion object Factory {
        fun newInstance(eventFilter: Int = 0, emChatId: String? = null, friendUserId: String?,
              friendUserNickName: String?, previousScreenViewHelper: ScreenViewHelper? = null):
                RemarkSettingsFragment {
            return RemarkSettingsFragment().apply {
                arguments = Bundle().apply {
                    putInt("event_filter", eventFilter)
                    putString("friend_em_chat_id", emChatId)
                    putString("friend_user_id", friendUserId)
                    putString("friend_user_nick_name", friendUserNickName)
                    // The parent helper is stored as its Gson JSON string; when no helper is
                    // given, the key is left out of the bundle.
                    if (previousScreenViewHelper != null) {
                        putString("parent_sa_app_view_screen_helper", Gson().toJson(
                                previousScreenViewHelper))
                    }
                }
            }
        }
    }

}
