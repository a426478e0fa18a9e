/*
 * Binds one recommended LabelGroup: its icon URL as cover, its name as title, its start times as a
 * formatted label line, and a fixed sign-up status. The click listener is rebuilt on each
 * updateView call and captures that call's data. It opens MaskedBallGroupDetailFragment for the
 * group only when the name is non-empty.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.LabelGroup
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallGroupDetailFragment
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

class RecommendForYouWantedTitleItemViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val placeholderDrawable: Drawable? =
        ResourcesCompat.getDrawable(itemView.context.resources, R.drawable.ic_mine_photo, null)
    /**
     * The same placeholder drawable fills both drawable slots of the options, which are shared by
     * every cover load of this holder.
     */
    private val imageOptions: DisplayImageOptions = BitmapUtils.buildOptions(
        DisplayUtils.dpToPx(4.8F),
        placeholderDrawable, placeholderDrawable
    )

    private val imageViewCover: ImageView = findViewById(R.id.image_view_cover) // 封面
    private val textViewTitle: TextView? = findViewById(R.id.text_view_title) // 标题
    private val textViewTags: TextView? = findViewById(R.id.textViewTestCount) // 标签内容
    private val textViewStatus: TextView? = findViewById(R.id.text_view_status) // 去报名
    private val viewDivider: View? = findViewById(R.id.view_divider) // 分割线
    fun updateView(data: LabelGroup?, isHideDivider: Boolean?) {
        viewDivider?.visibility = if (isHideDivider == true) View.INVISIBLE else View.VISIBLE
        ImageLoader.getInstance().displayImage(data?.iconUrl, imageViewCover, imageOptions)
        textViewTitle?.text = data?.name

        setTagText(textViewTags, data?.startTimeList)
        textViewStatus?.text = "去报名"
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, view: View) {
                // The non-empty check makes name non-null, so the !! below holds; the detail opens
                // with a fixed section id and labelId as openId.
                if (!data?.name.isNullOrEmpty()) {
                    MaskedBallGroupDetailFragment.newInstance(
                        topicGroupName = data?.name!!,
                        sectionId = "home_wanttalk_chat",
                        openId = data?.labelId
                    ).postShowEvent()
                }
            }
        })

    }
    /**
     * Formats each time with ChatDateFormatter and joins the results with eight spaces, e.g. two
     * times give A and B separated by that gap; an empty list gives an empty string, and a null
     * list leaves the view's existing text untouched.
     */
    private fun setTagText(textView: TextView?, tags: List<String>?) {
        if (tags != null) {
            val joined = tags.filterNotNull().map { time ->
                ChatDateFormatter.formatChatDateLabel(time)
            }.joinToString(separator = "        ")
            textView?.text = joined
        }
    }
}
