/*
 * Shows a topic summary card: the name, the weekly schedule text, a cover image loaded through
 * Universal Image Loader, and a nested list of question tags. The click listener is set once in
 * init and opens the topic template detail screen with the title saved by the latest bind. A tap
 * therefore uses whatever item was bound last, and bind must have run for it to carry a title.
 */
package com.dorveria.handshake.feature.category.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.view.adapter.HeadTagAdapter
import com.dorveria.handshake.feature.maskedball.view.fragment.TopicTemplateDetailFragment
import com.dorveria.handshake.model5.TopicSummary

class TopicTemplateViewHolder(itemView: View) : BaseViewHolder(itemView) {
    // ------------------------ Views ------------------------

    private val titleView = itemView.findViewById<TextView?>(R.id.tv_name)

    private val subtitleView = itemView.findViewById<TextView?>(R.id.view_id_schedule_week_str)

    private val tagList = itemView.findViewById<RecyclerView>(R.id.view_id_list)

    private val coverImage = itemView.findViewById<ImageView>(R.id.view_id_cover)

    // ------------------------ States ------------------------

    private var title: String? = null

    /**
     * Built once per holder from the default_head drawable and reused for every cover load.
     */
    private val imageOptions =
        BitmapUtils.defaultOptions(
            ContextCompat.getDrawable(
                itemView.context,
                R.drawable.default_head
            )
        )

    // ------------------------ Bind Data ------------------------

    fun bind(
        data: TopicSummary?,
        nameColor: Int?,
        tagColor: String?,
        topicColor: Int?,
        boardId: String?,
        alg: String?
    ) {
        // Kept in a field because the click listener reads it later, at tap time.
        title = data?.name

        titleView?.apply {
            // nameColor is a color resource id resolved through ContextCompat. When it is null the
            // text keeps whatever color it already had, which on a recycled holder may come from
            // an earlier item.
            if (nameColor != null) {
                setTextColor(
                    ContextCompat.getColor(context, nameColor)
                )
            }
            text = data?.name
        }

        subtitleView?.apply {
            text = data?.scheduleWeekStr
        }

        // Universal Image Loader loads asynchronously, and a new request starts on every bind.
        ImageLoader.getInstance()
            .displayImage(data?.iconUrl, coverImage, imageOptions)

        tagList?.apply {
            // A fresh adapter is created on each bind, replacing the one from the previously bound
            // item.
            adapter = HeadTagAdapter(data?.questions)
        }
    }

    init {

        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View?) {
                TopicTemplateDetailFragment.FACTORY.newInstance(title).postShowEvent()
            }
        })
    }
}
