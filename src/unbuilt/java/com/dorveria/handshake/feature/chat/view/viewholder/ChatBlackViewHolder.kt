package com.dorveria.handshake.feature.chat.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.ChatRelation
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.chat.model.IndexedText

/**
 * The position is fixed at construction. Clicks post that index even if the holder is bound to
 * another chat later.
 */
class ChatBlackViewHolder(private val position: Int, itemView: View) : BaseViewHolder(itemView) {

    private val avatarView =
        findViewById(R.id.iv_user_profile) as ImageView?
    private val nameView =
        findViewById(R.id.tv_relation_nickname_read_me) as TextView?
    private val actionView = findViewById(R.id.tv_user_action_read_me) as TextView?

    private val displayOptions: g.f.a.b.c = g.f.a.b.c.b()
        .a(
            g.f.a.b.l.b(
                itemView.resources.getDimensionPixelSize(R.dimen.relation_image_size_read_me) / 2
            )
        )
        .c(R.drawable.user_placeholder)
        .a(R.drawable.user_placeholder)
        .b(R.drawable.user_placeholder)
        .a(true)
        .b(true)
        .a()


    /**
     * The avatar loads only when the layout has the image view. A null profile leaves the nickname
     * empty and passes a null avatar.
     */
    fun bind(chat: ChatRelation) {
        if (avatarView != null) {
            g.f.a.b.d_2.c()
                .a(
                    chat.toUserProfile?.avatar,
                    avatarView,
                    displayOptions
                )
        }
        nameView?.text = chat.toUserProfile?.nickname
        // Each bind replaces the listener, so a click posts the current chat's toUserId.
        actionView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View?) {
                RxBus.post(IndexedText(position, chat.toUserId))
            }
        })
    }
}
