/*
 * Binds one chat relation row: the other user's avatar drawn as a circle, their nickname, and an
 * action view whose click posts an IndexedText of the constructor's pageId and the relation's
 * toUserId on RxBus. Views are looked up once when the holder is created, and bind runs again for
 * each reuse.
 */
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
 * The pageId is fixed at construction. Clicks post that pageId even if the holder is bound to
 * another chat later.
 */
class ChatBlackViewHolder(private val pageId: Int, itemView: View) : BaseViewHolder(itemView) {

    private val avatarView =
        findViewById(R.id.iv_user_profile) as ImageView?
    private val nameView =
        findViewById(R.id.tv_relation_nickname_read_me) as TextView?
    private val actionView = findViewById(R.id.tv_user_action_read_me) as TextView?

    private val displayOptions: com.nostra13.universalimageloader.core.DisplayImageOptions = com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
        .displayer(
            com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(
                itemView.resources.getDimensionPixelSize(R.dimen.relation_image_size_read_me) / 2
            )
        )
        .showImageOnLoading(R.drawable.user_placeholder)
        .showImageForEmptyUri(R.drawable.user_placeholder)
        .showImageOnFail(R.drawable.user_placeholder)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build()


    /**
     * The rounded displayer's radius is half the avatar dimension, so square images appear as
     * circles; the load is skipped when the avatar view is missing, and a null profile or avatar
     * URL shows the empty-URI placeholder.
     */
    fun bind(chat: ChatRelation) {
        if (avatarView != null) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .displayImage(
                    chat.toUserProfile?.avatar,
                    avatarView,
                    displayOptions
                )
        }
        // A null toUserProfile sets null text, which clears the name left by a previous binding.
        nameView?.text = chat.toUserProfile?.nickname
        // Each bind replaces the listener, so a click reports the toUserId of the chat bound most
        // recently.
        actionView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View?) {
                RxBus.post(IndexedText(pageId, chat.toUserId))
            }
        })
    }
}
