/*
 * Shows one candidate in the say-hello member list: avatar, nickname, gender-driven level
 * drawables and match score. A selected marker can be toggled through setSelectedState without a
 * full rebind. A click posts PageChatEvent on RxBus with the position from construction and the
 * member's emchatId.
 */
package com.dorveria.handshake.feature.popup.view.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.MatchCandidate
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.event.PageChatEvent
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

class TextChatSayHelloMemberViewHolder(
        view: View, private val position: Int) : BaseViewHolder(view) {
    private var mAvatarView: ImageView? = findView(R.id.iv_avatar) as ImageView?
    private var mNameView: TextView? = findView(R.id.tv_name) as TextView?
    private var mLevelView: ImageView? = findView(R.id.iv_level) as ImageView?
    private var mAgeView: TextView? = findView(R.id.tv_age) as TextView?
    private var mSelectedView: ImageView? = findView(R.id.iv_selected) as ImageView?
    private val mDisplayOptions: DisplayImageOptions
    /**
     * Loaded once per holder and passed to BitmapUtils.buildOptions as both drawable arguments.
     */
    private val defaultAvatar = ResourcesCompat.getDrawable(itemView.resources, R.drawable.ic_default_avatar, null)
    private var member: MatchCandidate? = null
    /**
     * Reads member when clicked rather than when created, so one listener serves every rebind; a
     * missing emchatId posts nothing.
     */
    private val clickListener = View.OnClickListener {
        member?.userInfo?.emchatId?.let { emchatId -> RxBus.post(PageChatEvent(position, emchatId)) }
    }

    init {
        val avatarSize = itemView.resources.getDimensionPixelOffset(R.dimen.say_hello_avatar_size) / 2
        mDisplayOptions = BitmapUtils.buildOptions(avatarSize, defaultAvatar, defaultAvatar)
    }

    @SuppressLint("SetTextI18n")
    fun bind(member: MatchCandidate, selected: Boolean) {
        this.member = member
        mAvatarView?.apply {
            ImageLoader.getInstance().displayImage(member.userInfo?.avatar, this, mDisplayOptions)
        }
        mNameView?.apply {
            text = member.userInfo?.nickname
        }
        mLevelView?.apply {
            // The gender number is used directly as the drawable level. A null gender leaves
            // whatever level the view already had.
            member.userInfo?.gender?.let { setImageLevel(it) }
        }
        mAgeView?.apply {
            // The same gender level is applied to the age view's background only.
            member.userInfo?.gender?.let { background?.setLevel(it) }
        }
        // The match score goes into mAgeView with a percent sign, so 87 shows as "87%"; the
        // SetTextI18n suppression covers this concatenation.
        mAgeView?.text = "${member.matchScore}%"
        setSelectedState(selected)
        // Attached on every bind, but the same listener instance is reused each time.
        itemView.setOnClickListener(clickListener)
    }

    fun setSelectedState(selected: Boolean) {
        mSelectedView?.apply {
            isSelected = selected
        }
    }
}
