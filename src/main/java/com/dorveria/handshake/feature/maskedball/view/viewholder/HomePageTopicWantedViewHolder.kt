/*
 * Binds a TopicGroupLite to a home list row with a rounded avatar, formatted tags, a title and an
 * optional indicator, and opens the group's detail screen on tap. The image options and the click
 * listener are created once in init. bindTopicGroup stores the group that the listener reads at
 * click time, so a recycled row opens the group bound last.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils as ImageOptionsFactory
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.DisplayUtils as ScreenUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallGroupDetailFragment
import com.dorveria.handshake.topicapi.model.TopicGroupLite
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

class HomePageTopicWantedViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val avatarView = findViewById<ImageView>(R.id.avatar)
    private val tagsView = findViewById<TextView>(R.id.tags)
    private val titleView = findViewById<TextView>(R.id.title)
    private val indicatorView = findViewById<View>(R.id.indicator)

    /**
     * Built once per holder and reused for every avatar load.
     */
    private val displayOptions: DisplayImageOptions

    /**
     * Null until the first bindTopicGroup; the click handler treats a missing group like an empty
     * title.
     */
    private var topicGroup: TopicGroupLite? = null

    init {
        val context = itemView.context

        val mPlaceholderDrawable = ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.default_956,
            null
        )
        // The corner radius is 4.8 dp converted to pixels, and the same default_956 drawable is
        // passed for both drawable arguments.
        displayOptions = ImageOptionsFactory.createRoundedOptions(
            ScreenUtils.dp2px(4.8f),
            mPlaceholderDrawable,
            mPlaceholderDrawable
        )

        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                // A null group, a null title or an empty title each skip navigation, so the !! on
                // the title below is only reached with a non-empty value.
                if (!topicGroup?.title.isNullOrEmpty()) {
                    MaskedBallGroupDetailFragment.newInstance(
                        topicGroup?.title!!,
                        sectionId = "home_wanttalk_chat",
                        openId = topicGroup?.id
                    ).start()
                }
            }
        })
    }

    /**
     * Inside with, avatar, tags and title are the bound group's properties; the group is saved
     * first so any later tap uses it.
     */
    public fun bindTopicGroup(topicGroupLite: TopicGroupLite, showIndicator: Boolean) = with(topicGroupLite) {
        this@HomePageTopicWantedViewHolder.topicGroup = topicGroupLite
        avatarView?.let { ImageLoader.getInstance().displayImage(avatar, it, displayOptions) }
        showTags(tags)
        titleView?.text = title
        indicatorView?.visibility = if (showIndicator) View.VISIBLE else View.GONE
    }

    private fun showTags(tags: List<String?>?) {
        // A null tag list clears tagsView and returns, so no earlier text
        // stays.
        if (tags == null) {
            tagsView?.text = ""
            return
        }

        // Null entries are dropped, each tag becomes a chat date label, and the results are joined
        // by eight spaces, e.g. [a, null, b] gives "a        b" after formatting.
        tagsView?.text = tags.filterNotNull().map { ChatDateFormatter.formatChatDateLabel(it) }
            .joinToString(separator = "        ")
    }
}
