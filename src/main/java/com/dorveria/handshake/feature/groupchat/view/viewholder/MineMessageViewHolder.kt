/*
 * Styles the user's own chat messages on top of GroupChatTextViewHolder, which it builds with
 * false as the last flag. Text and party messages are handled the same way. The base bind runs
 * first, then the row is restyled by whether the message's conversationId is a key of
 * captainItemMap. A verified row shows the icon, hides the name and uses white text on the
 * verified bubble. Otherwise the icon is hidden, the name shown and the assist color used on the
 * normal bubble. Both branches set every property, so recycled rows never keep the other look.
 */
package com.dorveria.handshake.feature.groupchat.view.viewholder

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.boards.model.CaptainItem
import com.dorveria.handshake.invitation.model.ChatMessageWrapper
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.model4.MemberLite
import com.dorveria.handshake.model4.RadioMember
import com.dorveria.handshake.model4.RoomMember
import java.util.HashMap

class MineMessageViewHolder(
    itemView: View,
    saAppViewScreenHelper: SensorsEventParams,
    pageId: Int
) : GroupChatTextViewHolder(itemView, saAppViewScreenHelper, pageId, false) {

    /**
     * May be null when the layout lacks the view, hence the ?. calls below.
     */
    private val verifiedIcon = findView<ImageView>(R.id.iv_verified)

    override fun bindTextMessage(
        groupChatMessageTxt: ChatMessageWrapper,
        roomMemberMap: HashMap<String, RoomMember>?,
        radioMemberMap: HashMap<String, RadioMember>?,
        captainItemMap: HashMap<String, CaptainItem>?,
        userId: String?,
        nickName: String?,
        combineMessage: Boolean
    ) {
        // The base bind must come first, so the color, background and visibility set below
        // override whatever it applied.
        super.bindTextMessage(
            groupChatMessageTxt, roomMemberMap, radioMemberMap,
            captainItemMap, userId, nickName, combineMessage
        )
        // The conversationId is looked up in captainItemMap, not in the room or radio maps.
        val verified = isVerified(groupChatMessageTxt.conversationId, captainItemMap)
        verifiedIcon?.visibility = if (verified) View.VISIBLE else View.GONE
        nameView?.visibility = if (verified) View.GONE else View.VISIBLE
        contentView?.let {
            val color = if (verified) {
                ContextCompat.getColor(itemView.context, R.color.white)
            } else {
                ContextCompat.getColor(itemView.context, R.color.mine_assist_text_color)
            }
            it.setTextColor(color)
            it.setBackgroundResource(
                if (verified) {
                    R.drawable.bg_groupchat_message_txt_mine_verified
                } else {
                    R.drawable.bg_groupchat_message_txt_mine
                }
            )
        }
    }

    override fun bindPartyMessage(
        groupChatMessageTxt: ChatMessageWrapper,
        memberLiteMap: HashMap<String, MemberLite>?,
        captainItemMap: HashMap<String, CaptainItem>?,
        userId: String?
    ) {
        // As in the text case, the base bind runs first so the restyling below wins.
        super.bindPartyMessage(groupChatMessageTxt, memberLiteMap, captainItemMap, userId)
        val verified = isVerified(groupChatMessageTxt.conversationId, captainItemMap)
        verifiedIcon?.visibility = if (verified) View.VISIBLE else View.GONE
        nameView?.visibility = if (verified) View.GONE else View.VISIBLE
        contentView?.let {
            val color = if (verified) {
                ContextCompat.getColor(it.context, R.color.white)
            } else {
                ContextCompat.getColor(it.context, R.color.mine_assist_text_color)
            }
            it.setTextColor(color)
            it.setBackgroundResource(
                if (verified) {
                    R.drawable.bg_groupchat_message_txt_mine_verified
                } else {
                    R.drawable.bg_groupchat_message_txt_mine
                }
            )
        }
    }

    /**
     * A null or empty id is never verified. Otherwise it is verified only when captainItemMap is
     * non-null and has that exact key. For example, id "c1" with a map holding "c1" gives true,
     * and a null map gives false.
     */
    private fun isVerified(
        conversationId: String?,
        captainItemMap: HashMap<String, CaptainItem>?
    ): Boolean {
        if (conversationId.isNullOrEmpty()) return false
        return captainItemMap?.containsKey(conversationId) == true
    }
}
