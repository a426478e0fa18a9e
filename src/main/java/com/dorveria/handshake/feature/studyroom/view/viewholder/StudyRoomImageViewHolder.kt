/*
 * Shows a room member's avatar with a border that depends on whether the member is the signed-in
 * account, then loads the avatar URL through the shared Universal Image Loader instance. The
 * display options are created once per holder, in a post after the first bind, so that the view
 * has been measured by then. Later binds reuse those options and load straight away.
 */
package com.dorveria.handshake.feature.studyroom.view.viewholder

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.model2.RoomMember
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

class StudyRoomImageViewHolder(view: View) : BaseViewHolder(view) {

    private val avatarImage: ImageView = this.findView(R.id.imageView_userAvatar)

    private lateinit var displayImageOptions: DisplayImageOptions

    fun bindAvatar(user: RoomMember?) {
        val url = user?.userInfo?.avatar
        val isSelf = UserSession.isCurrentAccount(user?.userId)

        // The logged-in account gets the VIP border resource and everyone else gets the plain
        // border. The background is set on every bind, so a recycled holder never keeps the
        // previous member's border.
        if (isSelf) {
            avatarImage.setBackgroundResource(R.drawable.shape_student_center_element_vip_avatar_border2x)
        } else {
            avatarImage.setBackgroundResource(R.drawable.shape_student_center_element_avatar_border2x)
        }

        // On the first bind the options are not set yet, so loading waits for the post. Every bind
        // after that loads at once.
        if (this::displayImageOptions.isInitialized) {
            loadImage(url)
        } else {
            avatarImage.post {
                // Half the measured width is passed as the size. For example, a 120px-wide view
                // gives 60.
                val size = avatarImage.getMeasuredWidth() / 2
                val placeHolder = ContextCompat.getDrawable(itemView.context, R.drawable.user_center_header_default2x)
                displayImageOptions = BitmapUtils.buildOptions(size, defaultFigure = placeHolder)
                loadImage(url)
            }
        }
    }

    /**
     * Needs displayImageOptions to be initialized first. bindAvatar only calls it after that is
     * true.
     */
    private fun loadImage(url: String?) {
        val imageLoader = ImageLoader.getInstance()
        imageLoader.displayImage(url, avatarImage, displayImageOptions)
    }

}
