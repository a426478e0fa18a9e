/*
 * Builds the long-press menu for a chat message from the constructor flags and shows it just above
 * the anchor. In showAt, buildMenuItems produces the row labels, the adapter gets them each time,
 * and the content is measured so offsets can use its real size. When a row is tapped, the popup
 * dismisses itself and posts the label, together with the message and its context, as a
 * ChatMessageEvent on RxBus. Receivers tell the actions apart by these exact label strings.
 */
package com.dorveria.handshake.feature.maskedball.view.popwindow

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.feature.homepage.view.util.MeasureSpecUtils
import com.dorveria.handshake.feature.maskedball.model.event.ChatMessageEvent
import com.dorveria.handshake.feature.maskedball.view.adapter.ChatMessageMenuAdapter
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * kickOut and reportable only decide which rows appear; the other values are forwarded in the
 * posted event.
 */
class MessageMenuPopupWindow(private val pageId: Int?, private val message: EMMessage, private val targetId: String?, private val extra: String?, context: Context, private val isOwn: Boolean = false, private val canSave: Boolean = false, private val hideCopy: Boolean = false, private val isReadOnly: Boolean = false, private val text: String? = null, private val payload: String? = null, private val inviteOnMic: Boolean?  = null, private val kickOut: Boolean? = null, private val reportable: Boolean? = null) : PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT) {
    init {
        isFocusable = true
        contentView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater)?.inflate(R.layout.rv_chat_room, null)
    }
    
    fun showAt(anchorView: View?, itemClickEventParams: SensorsEventParams? = null, messageSource: String? = null) {
        // A null anchor shows nothing.
        anchorView?: return
        (contentView.findViewById<RecyclerView>(R.id.rvMsgMenu))?.adapter = ChatMessageMenuAdapter(buildMenuItems(),
                this::itemClickCallBack, itemClickEventParams, messageSource)
        // The content is measured before showing so that measuredWidth and measuredHeight are
        // valid for the offsets below.
        contentView?.measure(MeasureSpecUtils.getMeasureSpec(width), MeasureSpecUtils.getMeasureSpec(height))
        setBackgroundDrawable(ContextCompat.getDrawable(contentView.context, R.color.white_color))
        // For the user's own messages, the menu's right edge lines up with the anchor's. For
        // example, a 300px anchor and a 120px menu give an x offset of 180.
        val xOffset = if (isOwn) {
            anchorView.width - contentView.measuredWidth
        } else {
            0
        }
        
        PopupWindowCompat.showAsDropDown(this, anchorView, xOffset, calculateY(anchorView, contentView.measuredHeight), Gravity.START)
        
    }
    
    private fun calculateY(anchorView: View, yOffset: Int): Int {
        anchorView.getLocationOnScreen(IntArray(2))
        // Showing as a dropdown puts the menu's top at the anchor's bottom. Moving it up by the
        // anchor height plus the menu height, plus 10dp, puts it above the anchor with a gap. For
        // example, anchor 80, menu 100 and 10dp = 20px give -200.
        return -(anchorView.measuredHeight + yOffset) - DisplayUtils.dpToPx(10f)
    }
    
    /**
     * Row order is fixed. Save replaces copy when canSave is set, and the report row is left out
     * for own or read-only messages. With every flag off, the list can be empty.
     */
    private fun buildMenuItems(): Array<String> {
        val list = mutableListOf<String>()
        if (kickOut == true) {
            list.add("邀请上麦")
        }
        if (reportable == true) {
            list.add("踢出房间")
        }
        if (canSave) {
            list.add("保存")
        } else {
            if (!hideCopy) {
                list.add("复制")
            }
        }
        
        if (!isOwn && !isReadOnly) {
            list.add("举报")
        }
        return list.toTypedArray()
    }
    
    private fun itemClickCallBack(itemText: String) {
        // The popup is dismissed before posting, so handlers see it already closed.
        dismiss()
        RxBus.post(ChatMessageEvent(pageId, itemText, message, targetId, extra, canSave, hideCopy, text, payload, inviteOnMic))
    }
}
