/*
 * Binds one recommended topic into a home list row: cover image, a pinned icon, the sign-up count,
 * the title, three nested lists and a click that opens the group detail page. `updateView` is the
 * only entry point. It calls the private `bind*` and `set*` helpers on each call, so a recycled
 * row shows only the new topic's data. The flexbox layout for the tag list and the image options
 * are set up once in `init`, and every bind reuses them. The click listener is replaced on each
 * bind and opens `MaskedBallGroupDetailFragment` with the values of that call.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.homepage.view.adapter.TagAdapter
import com.dorveria.handshake.feature.maskedball.view.adapter.HeadNameAdapter
import com.dorveria.handshake.feature.maskedball.view.adapter.HeadTagAdapter
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallGroupDetailFragment
import com.dorveria.handshake.model5.RecommendTopic
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

class HomeSignUpMaskedBallItemViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val icon: ImageView? = findView(R.id.imageView_icon)
    private val avatarList: RecyclerView? = itemView.findViewById(R.id.recyclerView_header_avatars)
    private val titleView: TextView? = itemView.findViewById(R.id.textView_maskedball_title)
    private val tagList: RecyclerView? = itemView.findViewById(R.id.recyclerView_tag_list)
    private val memberList: RecyclerView? = itemView.findViewById(R.id.recyclerView_header_memeber)
    private val signUpCountView = itemView.findViewById<TextView>(R.id.textView_header_sign_up_count)
    private val coverImage: ImageView? = itemView.findViewById(R.id.imageView_maskedball_header)
    /**
     * The same placeholder drawable is used while loading, for a null or empty URL and on failure,
     * and images are cached in memory and on disk; built once in `init`.
     */
    private val imageOptions: DisplayImageOptions

    init {
        val builder = DisplayImageOptions.Builder()
        builder.showImageOnLoading(R.drawable.image_loading)
        builder.showImageForEmptyUri(R.drawable.image_loading)
        builder.showImageOnFail(R.drawable.image_loading)
        builder.cacheInMemory(true)
        builder.cacheOnDisk(true)
        builder.considerExifParams(true)
        imageOptions = builder.build()

        // `FlexboxLayoutManager` with row direction and wrap places tags left to right and starts
        // a new line when a row is full; nested scrolling is turned off for this list.
        tagList?.setHasFixedSize(false)
        val layoutManager = FlexboxLayoutManager(tagList?.context)
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.flexWrap = FlexWrap.WRAP
        layoutManager.justifyContent = JustifyContent.FLEX_START
        tagList?.layoutManager = layoutManager
        tagList?.isNestedScrollingEnabled = false
    }

    /**
     * `index`, `gameId` and `gameName` are used only by the click handler; a null `topic` hides
     * the pin icon and clears the bound content.
     */
    fun updateView(topic: RecommendTopic?, titleTextColor: Int?, source: String?, index: Int? = null, gameId: String? = null, gameName: String? = null) {
        setIconVisible(topic?.isTop ?: false)
        ImageLoader.getInstance().displayImage(topic?.iconUrl, coverImage, imageOptions)
        bindSignUpCount(topic)
        setTitle(topic?.name, titleTextColor)
        bindTags(topic)
        memberList?.adapter = HeadTagAdapter(topic?.questions)
        bindAvatars(topic)

        // The listener captures `topic` and the arguments of this call, so a later bind replaces
        // it rather than adding a second one.
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(v: Int, view: View?) {
                val id = topic?.name
                if (!id.isNullOrEmpty()) {
                    // The index is sent one higher as a string: index 0 gives "1", and a null
                    // index sends a null `monthDate`.
                    val position = index?.let { (it + 1).toString() }
                    MaskedBallGroupDetailFragment.newInstance(
                            topicGroupName = id,
                            sectionId = source,
                            monthDate = position,
                            openId = gameId,
                            detailId = gameName
                    ).postShowEvent()
                }
            }
        })
    }

    private fun bindTags(topic: RecommendTopic?) {
        tagList?.apply {
            setHasFixedSize(true)
            adapter = HeadNameAdapter(topic?.startTimeList)
        }
    }

    /**
     * A null count hides both the count text and the avatar list; 0 shows "0人报名" with the avatars
     * hidden; 1500 shows "999+人报名" with the avatars visible.
     */
    private fun bindSignUpCount(topic: RecommendTopic?) {
        val signUpCount = topic?.realApplyCount
        if (signUpCount != null) {
            signUpCountView?.visibility = View.VISIBLE
            signUpCountView?.text = formatCount(signUpCount) + "人报名"
            avatarList?.visibility = if (signUpCount > 0) View.VISIBLE else View.GONE
        } else {
            avatarList?.visibility = View.GONE
            signUpCountView?.visibility = View.GONE
        }
    }

    private fun formatCount(signUpCount: Int?) : String {
        var realCount = ""
        if (signUpCount != null) {
            // Counts from 0 to 999 show as digits, and counts above 999 show as "999+". A null
            // count gives an empty string.
            realCount = if (signUpCount in 0..999) signUpCount.toString() else "999+"
        }
        return realCount
    }

    private fun setIconVisible(iconVisiable: Boolean) {
        icon?.visibility = if (iconVisiable) View.VISIBLE else View.GONE
    }

    /**
     * A null colour leaves the title with whatever colour the view already had, while the text is
     * always overwritten.
     */
    private fun setTitle(title: String?, titleTextColor: Int?) {
        titleTextColor?.let { color ->
            titleView?.let { TextViewUtils.setTextColorResource(it, color) }
        }
        titleView?.text = title
    }

    private fun bindAvatars(item: RecommendTopic?) {
        avatarList?.apply {
            adapter = TagAdapter(item?.applyTags)
        }
    }

    companion object {

        /**
         * `nextInt(10, 25)` returns 10 to 24, so the result runs from 5000 to 12000 in steps of
         * 500; for example, 13 gives 6500.
         */
        fun randomDelayMillis(): Int {
            val second = kotlin.random.Random.nextInt(10, 25)
            return second * 1000 / 2
        }
    }
}
