/*
 * Binds one room member as a selectable card in a greeting list. bind stores the member first, and
 * updateSelectedState then reads it to choose the card background. The checked or unchecked icon
 * shows whether the member was already greeted. A click shows a short toast for a greeted member;
 * otherwise it posts a PageChatEvent on RxBus with this holder's sessionId and the member's
 * emchatId.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.RoomMember
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.text.Toaster
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.event.PageChatEvent
import com.nostra13.universalimageloader.core.ImageLoader

class SayHelloMemberViewHolder(view: View, private val sessionId: Int, saAppViewScreenHelper: SensorsEventParams)
    : BaseViewHolder(view) {

    private var member: RoomMember? = null

    private var cardBackground: View? = findViewById(R.id.card_background)
    private var avatarView: ImageView? = findViewById(R.id.avatar_view)
    private var checkedIcon: ImageView? = findViewById(R.id.checked_icon)
    private var uncheckedIcon: ImageView? = findViewById(R.id.unchecked_icon)
    private var nameView: TextView? = findViewById(R.id.name_view)

    private val avatarOptions = BitmapUtils.buildOptions(
        itemView.resources.getDimensionPixelOffset(R.dimen.sa_avatar_view_size),
        ResourcesCompat.getDrawable(itemView.resources, R.drawable.img_avatar_placeholder, null))

    fun bind(member: RoomMember, isSelected: Boolean) {
        // Must be set before updateSelectedState, which reads member.isHello to pick the
        // background.
        this.member = member
        updateSelectedState(isSelected)
        // A null isHello counts as not greeted.
        if (member.isHello == true) {
            checkedIcon?.visibility = View.VISIBLE
            uncheckedIcon?.visibility = View.GONE
        } else {
            checkedIcon?.visibility = View.GONE
            uncheckedIcon?.visibility = View.VISIBLE
        }
        avatarView?.also { avatar ->
            ImageLoader.getInstance().displayImage(member.userAvatar, avatar, avatarOptions)
        }
        nameView?.text = member.userNickname
        itemView.setOnClickListener(clickListener)
    }

    /**
     * Can be called on its own to refresh the selection without rebinding. It uses the member from
     * the last bind, and with no member it treats the card as not greeted.
     */
    fun updateSelectedState(isSelected: Boolean) {
        uncheckedIcon?.isSelected = isSelected
        // Members already greeted never show the selected card background
        cardBackground?.background = ResourcesCompat.getDrawable(itemView.resources,
            if (member?.isHello != true && isSelected) R.drawable.bg_sa_calling_member_card_selected
            else R.drawable.bg_sa_calling_member_card,
            null)
    }

    /**
     * Created once per holder and reused on every bind, it reads the current member field at click
     * time.
     */
    private val clickListener: View.OnClickListener = object : View.OnClickListener {
        @SensorsDataInstrumented
        override fun onClick(view: View) {
            if (member?.isHello == true) {
                Toaster.showShort("已经打过招呼了")
            } else {
                // No event is posted when the profile or the emchatId is null.
                member?.userProfile?.emchatId?.apply {
                    RxBus.post(PageChatEvent(sessionId, this))
                }
            }
            // The click is reported to Sensors Data analytics whichever branch ran.
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }
}
