/*
 * Binds a parlor room into a homepage feed row: two member avatars, a coloured title, and member
 * names and counts split by sex. bind keeps a feed item built from the room id. A tap on the row
 * hands that item to FeedItemClickHandler together with both positions.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.model5.RoomInfo as ParlorRoom
import com.dorveria.handshake.model2.RoomMember
import com.dorveria.handshake.analytics.bundle.BitmapUtils as ImageOptionsFactory
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.MemberUtils
import com.dorveria.handshake.feature.visitor.VisitorViewUtils as TitleColors
import com.nostra13.universalimageloader.core.ImageLoader

class HomepageFeedParlorBVH(itemView: View, private val position: Int) : BaseViewHolder(itemView) {

    private val firstImage = findView<ImageView?>(R.id.first_photo_image)
    private val secondImage = findView<ImageView?>(R.id.second_photo_image)
    private val countView = findView<TextView?>(R.id.female_count_text)
    private val femaleNamesView = findView<TextView?>(R.id.female_names_text)
    private val likeCountView = findView<TextView?>(R.id.like_count_text)
    private val maleNamesView = findView<TextView?>(R.id.male_names_text)
    private val titleView = findView<TextView?>(R.id.title_text)

    private val imageOptions = ImageOptionsFactory.create(
        size = getImageSize(),
        errorPlaceHolder = ContextCompat.getDrawable(itemView.context, R.mipmap.ic_avatar_female)
    )

    private fun getImageSize(): Int {
        // Half the px_160 dimension; for example, if it resolves to 160 px, avatars are requested
        // at 80 px.
        return itemView.resources.getDimensionPixelOffset(R.dimen.px_160) / 2
    }

    private var roomParam: FeedItem? = null

    fun bind(item: ParlorRoom?, id: Int?) {
        // Stays null when no room is bound, and reportClick then does nothing.
        roomParam = item?.let { ParlorFeedItem(it.roomId) }

        val users = item?.members
        val firstUser = users?.firstOrNull()
        // The first image is always handed to the loader, with a null avatar when the room has no
        // members.
        ImageLoader.getInstance().displayImage(firstUser?.avatar, firstImage, imageOptions)

        val secondUser = users?.getOrNull(1)
        // INVISIBLE rather than GONE keeps the second slot's space, so the layout does not shift
        // when a room has fewer than two avatars.
        if (secondUser?.avatar.isNullOrEmpty()) {
            secondImage?.visibility = View.INVISIBLE
        } else {
            secondImage?.visibility = View.VISIBLE
            ImageLoader.getInstance().displayImage(secondUser?.avatar, secondImage, imageOptions)
        }

        titleView!!.setTextColor(TitleColors.getColor(itemView.context, id))
        titleView?.text = item?.title

        val maleUsers = mutableListOf<RoomMember>()
        val femaleUsers = mutableListOf<RoomMember>()
        // Every member that MemberUtils.isMale rejects is counted as female.
        item?.members?.forEach { user ->
            if (MemberUtils.isMale(user)) {
                maleUsers.add(user)
            } else {
                femaleUsers.add(user)
            }
        }

        // The displayed counts come from the room's maleCount and femaleCount fields, not from the
        // sizes of the split lists.
        likeCountView?.text = item?.maleCount.toString()
        maleNamesView?.text = MemberNamesFormatter.format(maleUsers, itemView.context)

        countView?.text = item?.femaleCount.toString()
        femaleNamesView?.text = MemberNamesFormatter.format(femaleUsers, itemView.context)
    }

    init {
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                reportClick()
            }
        })
    }

    private fun reportClick() {
        roomParam?.let { item ->
            FeedItemClickHandler.handleClick(item, position, adapterPosition + 1)
        }
    }
}
