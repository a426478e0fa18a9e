/*
 * Tells a new user they have a free speak card. The confirm button closes the dialog and posts
 * LeaveRoomEvent with the topic, room and chat ids and two true flags. isOpen picks between the
 * two text variants and the two theme ids.
 */
package com.dorveria.handshake.feature.maskedball.view.dialogfragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.groupchat.model.LeaveRoomEvent
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment

class NewUserReceiveSpeakCardDialog : StyledDialogFragment() {

    private var contentView: TextView? = null
    private var confirmButton: TextView? = null

    private var isOpen = false
    private var topicId: String? = null
    private var roomId: String? = null
    private var chatId: String? = null


    override fun getLayoutId(): Int {
        return R.layout.new_user_receive_speak_card_dialog_fragment
    }

    /**
     * isOpen picks between two style ids.
     */
    private fun getThemeId(): Int {
        return if (isOpen) R.style.Theme_BeginnerPageOpenDialog else R.style.Theme_BeginnerPageDialog
    }

    /**
     * Drops confirmButton after the base class clears its views, so the fragment does not keep the
     * button after teardown.
     */
    override fun clearViews() {
        super.clearViews()
        confirmButton = null
    }

    override fun readArguments(arguments: Bundle?) {
        super.readArguments(arguments)
        // Makes the dialog cancelable. Closing it that way posts no LeaveRoomEvent, because only
        // the confirm button posts one.
        isCancelable = true
        this.isOpen = this.arguments?.getBoolean("is_open") ?: false
        this.topicId = this.arguments?.getString("topic_id")
        this.roomId = this.arguments?.getString("room_id")
        this.chatId = this.arguments?.getString("chat_id")
    }


    override fun onCreateContent(savedInstanceState: Bundle?) {

        contentView = findView(R.id.content_view)
        confirmButton = findView(R.id.confirm_button)

        // The two messages differ only in the wording for the open case.
        contentView?.text = if (isOpen) "送你一张免费发言卡，登录领取后就能上麦发言" else "送你一张免费发言卡，登录领取后就能发言"
        confirmButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(resId: Int, view: View?) {
                // The dialog is closed before the event is posted, so subscribers handle the leave
                // after dismissal has been requested.
                dismissAllowingStateLoss()
                RxBus.post(LeaveRoomEvent(topicId, roomId, chatId, true, true))

            }
        })

    }

    companion object Factory {

        fun newInstance(isOpen: Boolean, topicId: String?, roomId: String?, chatId: String?): NewUserReceiveSpeakCardDialog {
            val fragment = NewUserReceiveSpeakCardDialog()
            val arguments = Bundle()
            // The Bundle is passed to putStyleAndWidth before the other keys are added, and the
            // same Bundle becomes the fragment's arguments.
            fragment.putStyleAndWidth(arguments, 0, 0.85f)
            arguments.putBoolean("is_open", isOpen)
            arguments.putString("topic_id", topicId)
            arguments.putString("room_id", roomId)
            arguments.putString("chat_id", chatId)
            fragment.arguments = arguments
            return fragment
        }
    }
}
