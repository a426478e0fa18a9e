/*
 * Shared base for member cards: it looks up the card's views once at construction, and subclasses
 * bind a card by calling the protected setters in turn. Every view field is nullable, so each
 * setter does nothing when its layout lacks that view. Similarity text goes through
 * wrapSimilarity, which checks login and the input's shape. setSimilarityText then hides the view
 * when the result is empty.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.NamedItem
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.common.html.HtmlFormat
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.nostra13.universalimageloader.core.ImageLoader

open class MatchCardViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private var container: View? = findViewById(R.id.container_view)
    private var avatarView: ImageView? = findViewById(R.id.avatar_view)
    private var nameView: TextView? = findViewById(R.id.name_view)
    private var levelIcon: ImageView? = findViewById(R.id.level_icon)
    private var matchDegreeView: TextView? = findViewById(R.id.match_degree_view)
    private var similarityView: TextView? = findViewById(R.id.similarity_view)
    private var topicsView: TextView? = findViewById(R.id.topics_view)
    private var divider: View? = findViewById(R.id.list_divider)
    private val avatarBadge: ImageView? = findViewById(R.id.iv_avatar_badge)

    private val defaultAvatar = ResourcesCompat.getDrawable(
        itemView.resources,
        R.drawable.img_avatar_placeholder, null)

    private val avatarSize = itemView.resources.getDimensionPixelOffset(R.dimen.grid_card_height)

    /**
     * Image options built from half the grid_card_height dimension, with the placeholder drawable
     * passed for both drawable slots.
     */
    private val avatarOptions = BitmapUtils.buildOptions(avatarSize / 2, defaultAvatar, defaultAvatar)

    protected fun setNickname(nickname: String?) {
        var nickname = nickname
        // 限制昵称长度
        if (null != nickname) {
            // Keeps the first 8 characters and adds "...", so a 10-character name becomes its
            // first 8 plus the ellipsis, while 8 or fewer stay as they are. The result goes into
            // matchDegreeView.
            nickname = if (nickname.length > 8) nickname.substring(0, 8) + "..." else nickname
        }
        matchDegreeView?.text = nickname
    }


    protected fun showSimilarity(similarity: String?) {
        setSimilarityText(wrapSimilarity(similarity, showIcon = true))
    }

    protected fun showSimilarityPrefix(similarity: String?) {
        setSimilarityText(wrapSimilarity(similarity, showIcon = false))
    }

    protected fun setAvatar(avatar: String?, showBadge: Boolean = false) {
        avatarView?.also {
            ImageLoader.getInstance().displayImage(avatar, it, avatarOptions)
        }
        // The badge is GONE unless showBadge is true, so a recycled card does not keep an earlier
        // badge.
        avatarBadge?.visibility =
            if (showBadge)
                View.VISIBLE
            else
                View.GONE
    }

    /**
     * Checks run in order. Logged out, or null or empty input, gives null. A half- or full-width
     * question mark gives a fixed label. Otherwise the result is an HTML string with the icon, or
     * plain text such as "匹配度 85%" for the input "85%".
     */
    private fun wrapSimilarity(similarity: String?, showIcon: Boolean): CharSequence? {
        if (!UserSession.isLoggedIn()) {
            return null
        }
        return if (similarity.isNullOrEmpty()) {
            null
        } else if (similarity.contains("?") || similarity.contains("？")) {
            "未测试三观"
        } else if (showIcon) {
            HtmlFormat.formatHtml(
                itemView.context,
                R.string.html_similarity_icon,
                HtmlFormat.toColorArg(R.color.sa_deep_orange),
                similarity
            )
        } else {
            "匹配度 $similarity"
        }
    }

    protected fun setTitle(title: String?) {
        nameView?.text = title
    }

    protected fun setTopics(topics: List<NamedItem?>?) {
        topicsView?.also { view ->
            val topicNames = topics?.take(2)
            val content = StringBuilder("想聊:  ")
            if (topicNames == null || topicNames.isEmpty()) {
                content.append("暂未标记想聊的话题")
            } else {
                topicNames.forEachIndexed { index, topic ->
                    content.append(topic?.name)
                    if (index != topicNames.lastIndex) {
                        content.append("  ")
                    }
                }
            }
            view.text = content
        }
    }

    protected fun setLevel(gender: Int?) {
        levelIcon?.apply {
            // Any gender other than 0, null included, selects the male level, and only 0 selects
            // the female one.
            val level = context.resources.getInteger(if (gender != 0) {
                R.integer.male_background_level
            } else {
                R.integer.female_background_level
            })
            // The same level goes to both the background drawable and the image, so the two switch
            // together.
            background?.apply {
                this.level = level
            }
            setImageLevel(level)
        }
    }

    private fun setSimilarityText(text: CharSequence?) {
        similarityView?.apply {
            setText(text)
            visibility = if (text == null || text.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    protected fun setSectionVisibility(showSection: Boolean, isLastItem: Boolean) {
        container?.visibility = if (showSection) View.VISIBLE else View.GONE
        divider?.visibility = if (isLastItem) View.GONE else View.VISIBLE
    }
}
