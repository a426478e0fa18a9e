/*
 * Lets the user set a remark name for a chat friend, building on the shared remark and nickname
 * settings screen. newInstance packs the ids and tracking data into the arguments Bundle, and
 * onReadArguments reads them back into private fields before the views are set up. performSave
 * sends currentNickName as the remark through MaskedBallApi.changeName. Only a response with ok
 * equal to true shows a toast, posts UserExtraEvent and ReloadMessage on RxBus and leaves the
 * screen.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import com.google.gson.Gson
import com.dorveria.handshake.model4.ToUserRequest
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.network.model.webview.ReloadMessage
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallApi
import com.dorveria.handshake.feature.maskedball.model.event.UserExtraEvent
import com.dorveria.handshake.feature.me.view.fragment.BaseRemarkAndNickNameSettingsFragment

class ChatRemarkSettingsFragment : BaseRemarkAndNickNameSettingsFragment() {

    override fun isChanged(): Boolean {
        // The remark sent by performSave comes from currentNickName, so the screen counts as
        // unchanged when both calls return equal values, including when both are null.
        return originalNickName != currentNickName
    }

    /**
     * Copies the topic fields from parentSaHelper into the tracker before firing the page event;
     * when parentSaHelper is null, all four fields are set to null.
     */
    override fun onHelperReady() {
        tracker.pageName = "设置备注"
        tracker.topicId = parentSaHelper?.topicId
        tracker.topicName = parentSaHelper?.topicName
        tracker.startTime = parentSaHelper?.startTime
        tracker.friendId = parentSaHelper?.friendId
        tracker.track()
    }

    override fun performSave() {
        // The property is a mutable var, so Kotlin cannot smart-cast it, and this local copy lets
        // the null check below narrow it to String.
        val friendUserId = friendUserId
        // When the friend id is null or empty, nothing is sent and the user gets no feedback.
        if (!friendUserId.isNullOrEmpty()) {
            // Request errors go to HttpErrorToastHandler; a null flag or an ok that is not true
            // does nothing, so the screen stays open without a toast.
            addSubscription(
                    bindToLifecycle(MaskedBallApi.changeName(createRemarkRequest(friendUserId, currentNickName)))
                            .subscribe({ okFlag ->
                                okFlag?.let {
                                    if (it.ok == true) {
                                        showShortToast("修改成功")

                                        // Listeners get both the old and the new name; the id was
                                        // non-empty when the request started, so the !! relies on
                                        // nothing clearing it in between.
                                        RxBus.post(UserExtraEvent(
                                                emChatId,
                                                this@ChatRemarkSettingsFragment.friendUserId!!,
                                                originalNickName,
                                                currentNickName
                                        ))
                                        // A missing filter is sent as 0.
                                        RxBus.post(ReloadMessage(eventFilter ?: 0))
                                        goBack()
                                    }
                                }
                            }, HttpErrorToastHandler(this))
            )
        }
    }

    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)
        // Reads from the arguments property rather than the args parameter; Bundle.getInt gives 0
        // when the key is absent, and the result is null only when arguments itself is null.
        eventFilter = arguments?.getInt("event_filter")
        emChatId = arguments?.getString("friend_em_chat_id")
        friendUserId = arguments?.getString("friend_user_id")
        // Remarks are capped at 20 characters.
        setMaxLength(20)
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        setTitle("设置备注")
        setTips("备注名")
    }

    /**
     * The remark goes in as the target user name, and a null remark is passed through unchanged.
     */
    private fun createRemarkRequest(userId: String, remark: String?): ToUserRequest {
        val request = ToUserRequest()
        request.setToUserId(userId)
        request.setToUserName(remark)
        return request
    }

    /**
     * Filled from the arguments and used only as the ReloadMessage payload after a successful
     * save.
     */
    private var eventFilter: Int? = null

    /**
     * Only forwarded in UserExtraEvent so that listeners can match the chat.
     */
    private var emChatId: String? = null

    private var friendUserId: String? = null


    companion object {
        /**
         * friendUserId and friendUserNickName have no defaults, so callers must pass them, though
         * either may be null; parentSaHelper is written as Gson JSON only when present.
         */
        fun newInstance(
                eventFilter: Int = 0,
                emChatId: String? = null,
                friendUserId: String?,
                friendUserNickName: String?,
                parentSaHelper: SensorsEventParams? = null
        ): ChatRemarkSettingsFragment {

            val fragment = ChatRemarkSettingsFragment()
            val args = Bundle()

            args.putInt("event_filter", eventFilter)
            args.putString("friend_em_chat_id", emChatId)
            args.putString("friend_user_id", friendUserId)
            args.putString("friend_user_nick_name", friendUserNickName)
            if (parentSaHelper != null) {
                args.putString("parent_sa_app_view_screen_helper", Gson().toJson(parentSaHelper))
            }

            fragment.arguments = args
            return fragment
        }
    }
}
