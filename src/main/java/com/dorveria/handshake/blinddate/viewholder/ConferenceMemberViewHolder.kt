/*
 * Binds one conference member cell: a leading spacer, an avatar loaded through Universal Image
 * Loader, and up to three badge images. Every view is looked up once at construction and may be
 * missing from the layout, so every update is null-safe. bind picks the path from isLeftPanel. The
 * left panel marks only position 0 with the avatar badge. The other panel takes the alpha, the
 * signed badge and the leader badge from the member's status and role.
 */
package com.dorveria.handshake.blinddate.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.Space
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.model4.MemberLite
import com.nostra13.universalimageloader.core.ImageLoader

class ConferenceMemberViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val spaceView: Space? = findView(R.id.space) as Space?
    private val avatarView: ImageView? = findView(R.id.avatar) as ImageView?
    private val avatarBadgeView: ImageView? = findView(R.id.avatar_badge) as ImageView?
    private val signedBadgeView: ImageView? = findView(R.id.signed_badge) as ImageView?
    private val leaderBadgeView: ImageView? = findView(R.id.leader_badge) as ImageView?

    private val imageOptions: com.nostra13.universalimageloader.core.DisplayImageOptions

    init {
        // Round avatar, placeholder while loading and for empty uri, cached in memory and on disk
        imageOptions = com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().displayer(
                com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(
                        itemView.resources.getDimensionPixelSize(R.dimen.circle_image_size) / 2)).showImageForEmptyUri(
                R.drawable.ic_holder).showImageOnFail(R.drawable.ic_holder).cacheInMemory(
                true).cacheOnDisk(true).build()
    }

    private fun setBadgeVisibility(position: Int) {
        // INVISIBLE keeps the badge's space for rows after the first, so avatars stay aligned. The
        // leader badge is not touched on this path.
        avatarBadgeView?.visibility = if (position == 0) View.VISIBLE else View.INVISIBLE
        signedBadgeView?.visibility = View.GONE
    }

    fun bind(memberLite: MemberLite?, isLeftPanel: Boolean, position: Int) {
        // The spacer shows only for the first row of the non-left panel, for example position 0
        // with isLeftPanel false.
        spaceView?.visibility =
                if (position == 0 && !isLeftPanel) View.VISIBLE else View.GONE

        // A null member gets the placeholder directly and never reaches the image loader.
        if (memberLite == null) {
            (avatarView)?.setImageResource(R.drawable.ic_holder)
        } else {
            avatarView?.run {
                ImageLoader.getInstance().displayImage(
                        memberLite.avatar, this, imageOptions)
            }
        }

        if (isLeftPanel) {
            setBadgeVisibility(position)
        } else {
            bindUserBadges(memberLite)
        }
    }

    private fun bindUserBadges(member: MemberLite?) {
        // A null member fails both string checks, so it gets alpha 0.8 and no badges. Only status
        // "signed" gives full opacity.
        avatarView?.alpha = if (member?.status == "signed") 1f else 0.8f
        signedBadgeView?.visibility =
                if (member?.status == "signed") View.VISIBLE else View.GONE
        leaderBadgeView?.visibility =
                if (member?.role == "leader") View.VISIBLE else View.GONE
    }
}
