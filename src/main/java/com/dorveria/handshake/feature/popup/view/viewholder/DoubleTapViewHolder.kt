/*
 * Text bubble that reacts to double taps. bind stores the room and the message's joined-member
 * info. The gesture detector reads both to either show a toast or post a RoomInvitation on RxBus.
 * Touches on the text view go straight to the detector.
 */
package com.dorveria.handshake.feature.popup.view.viewholder

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import com.dorveria.handshake.popup.model.NamedChatMember
import com.dorveria.handshake.popup.model.PlainChatMember
import com.dorveria.handshake.popup.model.PopupChatMessage
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.blinddate.model.helper.RoomInvitation

/*
 * 文本消息 ViewHolder
 */

class DoubleTapViewHolder(itemView: View, pageId: Int) : PopupTextViewHolder(itemView) {
    init {
        // gestureDetector is declared further down, but it is read only at touch time, after
        // construction has initialized it.
        textView?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                return gestureDetector.onTouchEvent(motionEvent)
            }
        })
    }

    private var roomInfo: PlainChatMember? = null
    private var opponentInfo: NamedChatMember? = null

    fun bind(message: PopupChatMessage?, roomInfo: PlainChatMember?) {
        super.bindMessage(message)
        this.roomInfo = roomInfo
        this.opponentInfo = message?.memberJoinedInfo
    }

    private val gestureDetector: GestureDetector = GestureDetector(itemView.context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTap(event: MotionEvent): Boolean {
            // Acts only when the room reports isCupid, and then the tap is always consumed. An
            // empty giverAvatar or a member who is not isCrowd gets a toast; otherwise the avatar
            // is posted in a RoomInvitation for this page.
            if (roomInfo?.isCupid() == true) {
                val avatar = opponentInfo?.giverAvatar
                if (avatar.isNullOrEmpty()) {
                    Toast.makeText(itemView.context, "对方已经不在房间中", Toast.LENGTH_SHORT).show()
                } else if (opponentInfo?.isCrowd() != true) {
                    Toast.makeText(itemView.context, "对方已上麦", Toast.LENGTH_SHORT).show()
                } else {
                    RxBus.post(RoomInvitation(pageId, avatar))
                }
                return true
            }
            return false
        }
    })

}
