/*
 * Binds one DiscoveryComment into a list row. It looks up the child views once at construction and
 * builds one rounded-corner image option set in init, which both the avatar and the cover use.
 * updateView then fills text and images from the comment, its user and its subject, and calls
 * bindTime to show or hide the time line. Every view reference can be null, so each write is
 * guarded.
 */
package com.dorveria.handshake.feature.discovery.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dorveria.handshake.R
import com.dorveria.handshake.tracking.SensorsEventParams as SaAppViewScreenHelper
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.discoveryapi.model.DiscoveryComment

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

class DiscoveryCommentViewHolder(
    itemView: View,
    saAppViewScreenHelper: SaAppViewScreenHelper
) : BaseViewHolder(itemView) {

    /**
     * Looked up once per holder and reused on every bind. findViewById returns null when the
     * layout has no such id, which is why each use below is null-checked.
     */
    private val avatarView = itemView.findViewById<ImageView>(R.id.imageView_icon)

    private val nameView = itemView.findViewById<TextView>(R.id.textView_name)

    private val contentView = itemView.findViewById<TextView>(R.id.textView_content)

    private val timeView = itemView.findViewById<TextView>(R.id.textView_time)

    private val titleView = itemView.findViewById<TextView>(R.id.textView_title)

    private val summaryView = itemView.findViewById<TextView>(R.id.textView_summary)

    private val containerLayout = itemView.findViewById<ConstraintLayout>(R.id.layout_container)

    private val coverView = itemView.findViewById<ImageView>(R.id.imageView_thumbnail)

    private val coverNameView = itemView.findViewById<TextView>(R.id.textView_subject_name)

    private val coverSubtitleView =
        itemView.findViewById<TextView>(R.id.textView_subject_subtitle)

    private val dividerView = itemView.findViewById<View>(R.id.divider)

    /**
     * A single options object serves both image loads, so the avatar and the cover get the same
     * corner radius, placeholders and caching.
     */
    private val imageOptions: DisplayImageOptions

    init {
        // The corner radius is half the dimension value. For example, a 16px dimension gives 8px
        // rounded corners.
        val displayOptionsDiscussRadius =
            itemView.resources.getDimensionPixelSize(R.dimen.display_options_discuss_radius) / 2
        imageOptions = DisplayImageOptions.Builder().apply {
            displayer(com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(displayOptionsDiscussRadius))
            showImageOnLoading(R.drawable.ic_placeholder_wide)
            // The same placeholder is shown while loading, for a null or empty URL, and on
            // failure, so a missing imageUrl still fills the slot.
            showImageForEmptyUri(R.drawable.ic_placeholder_wide)
            showImageOnFail(R.drawable.ic_placeholder_wide)
            cacheInMemory(true)
            cacheOnDisk(true)
        }.build()
    }

    /**
     * When comment is null, the whole body is skipped and every view keeps what the previous bind
     * put there.
     */
    fun updateView(
        comment: DiscoveryComment?,
        showDivider: Boolean
    ) {
        comment?.let {
            avatarView?.let {
                ImageLoader.getInstance().displayImage(comment.user?.imageUrl, avatarView, imageOptions)
            }
            nameView?.text = comment.user?.name
            // The time line is fed from the user's description field, not from any time value on
            // the comment itself.
            bindTime(time = comment.user?.description)
            contentView?.let {
                contentView.text = comment.content
            }
            summaryView?.let {
                summaryView.text = comment.summary
            }

            coverView?.let {
                ImageLoader.getInstance().displayImage(comment.subject?.imageUrl, coverView, imageOptions)
            }
            titleView?.text = comment.title
            coverNameView?.text = comment.subject?.name
            coverSubtitleView?.text = comment.subject?.description

            dividerView?.let {
                // INVISIBLE rather than GONE keeps the divider's space, so the row height is the
                // same whether or not the divider shows.
                dividerView.visibility = if (showDivider) View.VISIBLE else View.INVISIBLE
            }

            // A new listener replaces the previous one on each bind. Setting a listener makes the
            // container clickable, so taps on it are taken here and do nothing.
            containerLayout?.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClick(viewId: Int, view: View?) {
                    // clicks on the container are consumed without further action
                }
            })
        }
    }

    /**
     * A null or empty value sets GONE, which removes the time line's space, e.g. "" hides it. Any
     * other text makes it visible and shows that text as is.
     */
    private fun bindTime(time: String?) {
        when {
            time.isNullOrEmpty() -> {
                timeView?.let {
                    it.visibility = View.GONE
                }
            }
            else -> {
                timeView?.let {
                    it.visibility = View.VISIBLE
                }
                timeView?.let {
                    it.text = time
                }
            }
        }
    }

}
