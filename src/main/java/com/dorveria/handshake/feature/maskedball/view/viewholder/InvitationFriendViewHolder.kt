/*
 * Shows one friend in an invitation picker with a round avatar, a display name and a check box,
 * and reports taps on the event bus. bind records the Relationship, takes the checked state from
 * the caller's list and replaces the click listener. That listener posts a FriendSelectedEvent
 * with the constructor position and the bound relationship.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.bus.RxBus as EventBusHelper
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.contactapi.model.Relationship
import com.dorveria.handshake.feature.maskedball.model.event.FriendSelectedEvent
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

/**
 * 邀请好友列表项 ViewHolder
 */
class InvitationFriendViewHolder(position: Int, itemView: View) : BaseViewHolder(itemView) {

    private val avatarDraweeView = findViewById<ImageView>(R.id.drawee_view_avatar)
    private val nicknameTextView = findViewById<TextView>(R.id.text_view_nickname)
    private val checkBox = findViewById<ImageView>(R.id.check_box)

    /**
     * Callers can read it, but only bind writes it, so it holds the last bound friend, or null
     * before any bind.
     */
    var relationship: Relationship? = null
        private set
    private val position: Int
    private val options: DisplayImageOptions

    init {
        this.position = position
        val builder = DisplayImageOptions.Builder()
        // The corner radius is half of R.dimen.x18 in pixels, e.g. 36 px gives 18 px; all three
        // placeholder states use default_62, and images are cached in memory and on disk.
        builder.displayer(RoundedBitmapDisplayer(itemView.resources.getDimensionPixelSize(R.dimen.x18) / 2))
        builder.showImageOnLoading(R.drawable.default_62)
        builder.showImageForEmptyUri(R.drawable.default_62)
        builder.showImageOnFail(R.drawable.default_62)
        builder.cacheInMemory(true)
        builder.cacheOnDisk(true)
        this.options = builder.build()
    }

    /**
     * 设置是否选中
     *
     * @param selected
     */
    fun setSelectedState(selected: Boolean) {
        checkBox?.isSelected = selected
    }

    /**
     * 加载数据
     *
     * @param relationship
     * @param checkedList
     */
    fun bind(relationship: Relationship, checkedList: List<Relationship>?) {
        this.relationship = relationship
        avatarDraweeView?.let {
            val avatarUrl = relationship.toUserProfile.avatar
            ImageLoader.getInstance().displayImage(avatarUrl, it, options)
        }
        // A non-empty remark wins; a null or empty remark falls back to the profile nickname.
        val nickname: CharSequence? = relationship.remark
        if (nickname.isNullOrEmpty()) {
            nicknameTextView?.text = relationship.toUserProfile.nickname
        } else {
            nicknameTextView?.text = nickname
        }
        // contains uses Relationship equality; a null list means unchecked.
        val isChecked = checkedList != null && checkedList.contains(relationship)
        setSelectedState(isChecked)
        itemView.setOnClickListener(object: View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(view: View?) {
                // The position was fixed at construction rather than read at click time; the
                // Sensors Data click is tracked after the event is posted.
                EventBusHelper.post(FriendSelectedEvent(position, relationship))
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        })
    }
}
