/*
 * Binds the avatar row of the user-info form: it shows either the loaded avatar image or an empty
 * placeholder container, and turns taps into bus events tagged with this row's position. Each bind
 * call sets new listeners, so they capture the user passed in that call. Both the container and
 * the avatar image post the same AvatarClickEvent, so a tap on either one reaches the same
 * handler. The description text posts MutableGenderEvent carrying the user's current gender.
 */
package com.dorveria.handshake.feature.login.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.events.MutableGenderEvent
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.profile.event.AvatarClickEvent
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.nostra13.universalimageloader.core.ImageLoader

class CompleteUserinfoAvatarViewHolder(
    itemView: View,
    private val position: Int
) : BaseViewHolder(itemView) {

    private var container: ConstraintLayout? = itemView.findViewById(R.id.clFragmentCompleteUserInfoHost)
    private var avatarView: ImageView? = itemView.findViewById(R.id.ivFragmentCompleteUserInfo)
    private var infoView: TextView? = itemView.findViewById(R.id.tvFragmentCompleteUserInfoDesc)
    /**
     * Built once per holder. The first argument is half the large picture height in pixels, so a
     * 160 px height passes 80. The second is a drawable made from the avatar background colour.
     */
    private val displayOptions = BitmapUtils.buildOptions(
        itemView.resources.getDimensionPixelSize(R.dimen.picture_height_large) / 2,
        ContextCompat.getDrawable(itemView.context, R.color.zaihBgAvatar)
    )

    fun bind(user: UserDetail?) {
        container?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View) {
                RxBus.post(AvatarClickEvent(position))
            }
        })

        avatarView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View) {
                RxBus.post(AvatarClickEvent(position))
            }
        })

        // A null user, a null avatar and an empty avatar string all count as missing. In that case
        // only the placeholder container is shown and no image load starts.
        if(user?.avatar.isNullOrEmpty()){
            avatarView?.visibility = View.GONE
            container?.visibility = View.VISIBLE
        }else{
            avatarView?.visibility = View.VISIBLE
            container?.visibility = View.GONE
            // The else branch runs only when the avatar is non-empty, so the loader always gets a
            // real value here. Visibility is switched before the load, so only one of the two
            // views is visible after bind.
            ImageLoader.getInstance().displayImage(user?.avatar, avatarView, displayOptions)
        }

        infoView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View) {
                // The gender comes from the user captured at bind time and can be null.
                RxBus.post(MutableGenderEvent(user?.gender, position))
            }
        })
    }
}
