/*
 * Binds the avatar row of the profile editor. It sets the item title and shows a warning unless
 * the item is marked passed. It loads the avatar URL through the shared ImageLoader or falls back
 * to a fixed drawable. On tap it hides the keyboard and posts an AvatarClickEvent on RxBus. The
 * display options are built once per holder in init and reused on every bind.
 */
package com.dorveria.handshake.feature.me.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.profile2.SimpleEditorItem
import com.dorveria.handshake.profile.event.AvatarClickEvent

class BasicInfoAvatarViewHolder(itemView: View, private val pageId: Int) :
  KeyboardAwareViewHolder(itemView) {

  private val titleTextView = itemView.findViewById<TextView>(R.id.title)
  private val avatarImageView = itemView.findViewById<ImageView>(R.id.icon)
  private val textViewNotPassWarning = itemView.findViewById<TextView>(R.id.warning)

  private val avatarOptions: DisplayImageOptions

  init {
    // The options get half the editor avatar dimension, so a 120px dimension gives a 60px value.
    val iconSize = itemView.resources.getDimensionPixelSize(R.dimen.size_avatar_profile_editor) / 2
    val placeholder = ContextCompat.getDrawable(itemView.context, R.drawable.image_default_group)
    avatarOptions = BitmapUtils.buildOptions(iconSize, placeholder)
  }

  fun bind(item: SimpleEditorItem) {
    titleTextView.text = item.title
    textViewNotPassWarning.visibility = if (item.isPassed) View.GONE else View.VISIBLE
    val content = item.content
    // Null or empty content shows the fixed staff avatar drawable instead of calling the loader.
    if (content.isNullOrEmpty()) {
      avatarImageView.setImageDrawable(
        itemView.context.getDrawable(R.drawable.image_staff_personal_salon_avatar))
    } else {
      ImageLoader.getInstance().displayImage(content, avatarImageView, avatarOptions)
    }
    // The listener is replaced on every bind, so the event always carries this holder's
    // constructor pageId.
    avatarImageView.setOnClickListener(object : GKOnClickListener() {
      override fun onViewClicked(position: Int, view: View) {
        hideKeyboard()
        RxBus.post(AvatarClickEvent(pageId))
      }
    })
  }
}
