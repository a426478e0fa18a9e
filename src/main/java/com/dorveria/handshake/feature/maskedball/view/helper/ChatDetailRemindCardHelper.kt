/*
 * Builds and drives a reminder card in the chat detail screen. bind finds the card's views under a
 * root view and fills the title, progress, avatar, up to two highlighted tags, subtitle and action
 * button from the data helper's chat card, then decides whether the card shows. The set of
 * dismissed peers is a JSON list of user ids stored in PrefsStore under one key. The close button
 * adds the current peer to that list, and updateCardVisibility reads it so the card stays hidden
 * for that peer from then on. The private binding helpers act on the view fields that bind
 * assigns.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.UrlParams
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.square.model.ActivityUrls
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.html.HtmlFormat
import com.dorveria.handshake.common.html.TextViewUtils as HtmlTextHelper
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallChatDataHelper
import com.dorveria.handshake.feature.maskedball.view.fragment.ChatDetailFragment
import com.dorveria.handshake.feature.square.view.fragment.PublishFragment

class ChatDetailRemindCardHelper(
    private val dataHelper: MaskedBallChatDataHelper?,
    private val fdFragment: ChatDetailFragment
) {
    /**
     * View fields stay null until bind assigns them, and every use goes through ?. so any call
     * made before bind, or an id missing from the layout, changes nothing.
     */
    private var cardLayout: ConstraintLayout? = null
    private var avatarView: ImageView? = null
    private var titleView: TextView? = null
    private var actionButton: TextView? = null
    private var subtitleView: TextView? = null
    private var progressView: TextView? = null
    private var firstTagView: TextView? = null
    private var secondTagView: TextView? = null
    private var closeView: TextView? = null
    private var linkView: TextView? = null
    private var actionGroup: Group? = null

    private val gson = Gson()

    /**
     * The subclass keeps List<String> as a generic type so Gson can rebuild the list from the
     * stored JSON.
     */
    private class StringListTypeToken : TypeToken<List<String>>()

    /**
     * Returns null when nothing is stored or the string is not valid JSON for a string list; a
     * parse error is only logged under the fragment's tag.
     */
    private fun loadShownFriendIds(): List<String>? {
        return try {
            val string = PrefsStore.getString("has_show_personal_remind_card")
            gson.fromJson(string, StringListTypeToken().type)
        } catch (e: Exception) {
            DebugLog.debug(fdFragment.tag, e.message)
            null
        }
    }

    /**
     * Replaces the whole stored list, so callers must pass the earlier entries together with the
     * new one, as the close listener does.
     */
    fun saveShownFriendIds(list: List<String>?) {
        PrefsStore.putString(
            "has_show_personal_remind_card",
            Gson().toJson(list)
        )
    }

    private fun bindSubtitle() {
        val userInfo = dataHelper?.chatCard?.userInfo
        val city = userInfo?.city
        val province = userInfo?.province
        // The subtitle hides only when city and province are both null or empty; if either one is
        // present, the formatted address is shown.
        if (city.isNullOrEmpty() && province.isNullOrEmpty()) {
            subtitleView?.visibility = View.GONE
        } else {
            subtitleView?.text = userInfo?.let { AddressFormatter.formatAddress(it) }
        }
    }

    private fun bindActionButton(view: View) {
        val userInfo = dataHelper?.chatCard?.userInfo
        // A type-2 card with no action text loses its button. A type-2 card with text keeps the
        // layout's own icon, background and colour, because only other types are restyled below.
        if (userInfo?.actionText.isNullOrEmpty() && userInfo?.type == 2) {
            actionButton?.visibility = View.GONE
            return
        }
        actionButton?.text = userInfo?.actionText.orEmpty()
        if (userInfo?.type != 2) {
            actionButton?.setCompoundDrawablesRelativeWithIntrinsicBounds(getActionIconRes(), 0, 0, 0)
            actionButton?.background = ContextCompat.getDrawable(view.context, getActionBackgroundRes())
            actionButton?.let { TextViewUtils.setTextColorResource(it, getActionTextColorRes()) }
        }
    }

    /**
     * Type 0 gives a green background, a share icon and white text. Any other type, null included,
     * gets red, publish and the default text colour.
     */
    private fun getActionBackgroundRes(): Int =
        if (dataHelper?.chatCard?.userInfo?.type == 0) R.drawable.bg_green_button else R.drawable.bg_red_button

    private fun getActionIconRes(): Int =
        if (dataHelper?.chatCard?.userInfo?.type == 0) R.drawable.ic_remind_card_share else R.drawable.ic_remind_card_publish

    private fun getActionTextColorRes(): Int =
        if (dataHelper?.chatCard?.userInfo?.type == 0) R.color.white else R.color.action_text_default

    fun bind(rootView: View) {
        val builder = DisplayImageOptions.Builder()
        // The corner radius is half of the dp_24 size. For example, if dp_24 resolves to 72 px,
        // the radius is 36 px.
        val cornerRadius = rootView.context.resources.getDimensionPixelSize(R.dimen.dp_24) / 2
        builder.displayer(RoundedBitmapDisplayer(cornerRadius))
        builder.showImageOnLoading(R.drawable.ic_jpg_holder_square)
        builder.showImageForEmptyUri(R.drawable.ic_jpg_holder_square)
        builder.showImageOnFail(R.drawable.ic_jpg_holder_square)
        builder.cacheInMemory(true)
        builder.cacheOnDisk(true)
        builder.considerExifParams(true)
        val displayOptions = builder.build()

        cardLayout = rootView.findViewById(R.id.vg_chat_maskedBall_pay_remind_container)
        avatarView = rootView.findViewById(R.id.iv_chat_maskedBall_pay_remind_avatar)
        titleView = rootView.findViewById(R.id.tv_chat_maskedBall_pay_remind_title)
        actionButton = rootView.findViewById(R.id.tv_chat_maskedBall_pay_remind_action)
        subtitleView = rootView.findViewById(R.id.tv_chat_maskedBall_pay_remind_subtitle)
        progressView = rootView.findViewById(R.id.tv_chat_maskedBall_pay_remind_progress)
        firstTagView = rootView.findViewById(R.id.tv_chat_maskedBall_pay_remind_tag1)
        secondTagView = rootView.findViewById(R.id.tv_chat_maskedBall_pay_remind_tag2)
        closeView = rootView.findViewById(R.id.tv_chat_maskedBall_pay_remind_close)
        linkView = rootView.findViewById(R.id.tv_chat_maskedBall_pay_remind_link)

        titleView?.text = dataHelper?.chatCard?.userInfo?.title

        progressView?.let {
            // Missing progress text falls back to "0%", which is formatted into the string
            // resource next to the accent colour argument.
            val progress = dataHelper?.chatCard?.userInfo?.progressText ?: "0%"
            HtmlFormat.setStringRes(
                it,
                R.string.maskedBall_chat_remind_card_complete,
                arrayOf(HtmlFormat.toColorArg(R.color.font_title_accent), progress)
            )
        }

        actionGroup = rootView.findViewById(R.id.group_chat_maskedBall_pay_remind_action)

        rootView.findViewById<TextView>(R.id.tv_chat_maskedBall_pay_remind_check_more)?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                PublishFragment.newInstance().postShowEvent()
                trackPostEntryClick()
            }
        })

        ImageLoader.getInstance().displayImage(dataHelper?.chatCard?.userInfo?.avatarUrl, avatarView, displayOptions)

        val tagViews = arrayOf(firstTagView, secondTagView)
        // take caps the tags at the two tag views. With one entry, only the first view is made
        // visible and the second keeps its layout visibility.
        dataHelper?.chatCard?.sameInfo?.take(tagViews.size)?.forEachIndexed { index, tag ->
            tagViews[index]?.visibility = View.VISIBLE
            HtmlTextHelper.setTextSafe(tagViews[index], highlightKeyword(rootView.context, tag))
        }

        // Runs after the content is filled and before the subtitle and button rules, which can
        // only hide their own views inside the card.
        updateCardVisibility()
        bindSubtitle()
        bindActionButton(rootView)

        closeView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                cardLayout?.visibility = View.GONE
                // An absent or unreadable stored list starts as an empty list.
                val list = loadShownFriendIds()?.toMutableList() ?: mutableListOf()
                val currentToUserId = dataHelper?.chatDetail?.toUserId
                // Saves only when the peer is not yet listed. With a null peer id nothing is
                // added, but an empty list is still written.
                if (list.isEmpty() || !list.any { it == currentToUserId }) {
                    if (currentToUserId != null) {
                        list.add(currentToUserId)
                    }
                    saveShownFriendIds(list)
                }
            }
        })

        linkView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                val toUserId = dataHelper?.chatDetail?.toUserId
                // The profile opens only for a non-empty peer id, with tracking parameters that
                // mark the source as direct_message.
                if (!toUserId.isNullOrEmpty()) {
                    val url = ActivityUrls.getProfileUrl(toUserId)
                    BrowserFragment.newInstance(
                        UrlParams.appendTrackingParams(url, "direct_message", null)
                    ).postShowEvent()
                }
            }
        })
    }

    private fun updateCardVisibility() {
        var hasShown = false
        val shownFriendIds = loadShownFriendIds()
        shownFriendIds?.forEach {
            if (dataHelper?.chatDetail?.toUserId == it) {
                hasShown = true
            }
        }
        // The card hides when the chat is not active, this peer was dismissed earlier, there is no
        // shared info, or cafeChat is true or null. Only an explicit false lets it through.
        if (!fdFragment.isChatActive() || hasShown ||
            dataHelper?.chatCard?.sameInfo.isNullOrEmpty() ||
            dataHelper?.cafeChat != false
        ) {
            cardLayout?.visibility = View.GONE
            return
        }
        cardLayout?.visibility = View.VISIBLE
        // The action group shows only when hasSentNews is exactly false; a null value hides it
        // like true does.
        val showActions = dataHelper?.chatCard?.hasSentNews == false
        actionGroup?.visibility = if (showActions) View.VISIBLE else View.GONE
    }

    // Turns <em> markers into a bold, accent-coloured font tag.
    private fun highlightKeyword(context: Context, text: String?): String? =
        text?.replace(
            "<em>",
            HtmlFormat.getHtmlBoldFontPrefix(context, R.color.font_title_accent)
        )?.replace("</em>", "</b></font>")

    /**
     * Reports the post-entry click as a page click, with the current peer id as friend_id.
     */
    private fun trackPostEntryClick() {
        SensorsTracker.trackPageClick(
            "私信窗口",
            mapOf(
                "element_content" to "去发帖",
                "friend_id" to dataHelper?.chatDetail?.toUserId
            )
        )
    }
}
