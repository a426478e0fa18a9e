/*
 * Renders one plain-text chat message: an optional time label, a round avatar loaded through
 * Universal Image Loader, and the message body. updateView runs on every bind and attaches new
 * listeners each time, so a recycled holder never keeps callbacks that captured an earlier
 * message. The showLongPressMenu flag chooses between two modes. In the first, links in the text
 * are live and open BrowserFragment with click tracking, and a long press opens
 * MessageMenuPopupWindow. In the second, the text is plain and a tap calls makeFragmentVisible.
 * imageOptions is built once in init and reused by every avatar load in this holder.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.text.TextLinkifier
import com.dorveria.handshake.common.text.UrlUtils
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.maskedball.model.chat.DateFormatter
import com.dorveria.handshake.feature.maskedball.view.popwindow.MessageMenuPopupWindow
import com.dorveria.handshake.feature.me.view.fragment.EditBasicInfoFragment
import com.dorveria.handshake.feature.popup.view.helper.TextLinkTouchListener
import com.dorveria.handshake.invitation.model.ChatMessageWrapper
import com.dorveria.handshake.analytics.bundle.UrlParams
import com.dorveria.handshake.module.fragment.helper.visibility.FragmentHelper
import com.dorveria.handshake.square.model.ActivityUrls
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.analytics.SensorsTracker
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import java.util.HashMap

/**
 * 聊天消息纯文本部分的viewHolder。
 */
open class ChatMessageTxtViewHolder(
        itemView: View,
        private val saAppViewScreenHelper: SensorsEventParams,
        private val pageId: Int = 0,
        private val showAuthor: Boolean = true
) : BaseViewHolder(itemView) {

    /**
     * These views are nullable, so every use goes through a safe call, and a layout without one of
     * these ids just skips that part of the bind.
     */
    private val timeView: TextView? = findViewById(R.id.time_view)
    private val avatarView: ImageView? = findViewById(R.id.contact_avatar_view)
    private val contentView: TextView? = findViewById(R.id.content_view)

    private val imageOptions: DisplayImageOptions

    init {
        // The corner radius is half the default avatar size, so an 80px avatar gets radius 40 and
        // is drawn as a circle; the default drawable covers loading, an empty url and a failed
        // load.
        imageOptions = DisplayImageOptions.Builder()
                .displayer(RoundedBitmapDisplayer(itemView.resources.getDimensionPixelSize(R.dimen.avatar_view_default_size) / 2))
                .showImageOnLoading(R.drawable.default_avatar_drawable)
                .showImageForEmptyUri(R.drawable.default_avatar_drawable)
                .showImageOnFail(R.drawable.default_avatar_drawable)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build()
    }

    @SuppressLint("ClickableViewAccessibility")
    fun updateView(
            groupChatMessageTxt: ChatMessageWrapper, avatarUrl: String?,
            targetId: String? = null, isOwn: Boolean, showLongPressMenu: Boolean = true,
            showTime: Boolean, time: Long, isCoffeeChat: Boolean, filterTag: String?
    ) {
        timeView?.let {
            if (showTime) {
                val timeStr = DateFormatter.formatChatTime(time)
                // Even with showTime set, the label is hidden when the formatter returns null or
                // an empty string, so no blank gap is left.
                it.visibility = if (timeStr.isNullOrEmpty()) View.GONE else View.VISIBLE
                it.text = timeStr
            } else {
                it.visibility = View.GONE
            }
        }

        avatarView?.let {
            // The avatar is reloaded on every bind, so a recycled row never shows the previous
            // message's picture.
            ImageLoader.getInstance().displayImage(avatarUrl, it, imageOptions)
        }

        if (showLongPressMenu) {
            contentView?.let {
                TextLinkifier.setLinkedText(
                        it,
                        groupChatMessageTxt.text,
                        ::openBrowser,
                        ContextCompat.getColor(itemView.context, R.color.link_text_color)
                )
            }
            // The long-press listener is installed only in this branch, and its onLongClick
            // returns false, so the long press is not reported as consumed.
            contentView?.setOnTouchListener(TextLinkTouchListener(longClickListener = object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    groupChatMessageTxt.message?.let {
                        // The menu opens only when the wrapper carries a message; the payload is
                        // filterTag for coffee chats and null otherwise.
                        MessageMenuPopupWindow(pageId, it, targetId, getSourceTag(isCoffeeChat), itemView.context, showAuthor, false,
                                payload = filterIfEnabled(isCoffeeChat, filterTag)).showAt(contentView)
                    }
                    return false
                }
            }))
        } else {
            // This branch sets the raw text without linkifying it, so links in it are not
            // clickable.
            contentView?.text = groupChatMessageTxt.text
            contentView?.setOnTouchListener(TextLinkTouchListener(clickListener = object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, view: View) {
                    makeFragmentVisible()
                }
            }))
        }

        avatarView?.let {
            it.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, view: View) {
                    // When isOwn is true, the profile of targetId opens with the "direct_message"
                    // tracking parameter, and nothing happens if targetId is null or empty;
                    // otherwise the basic-info editor opens.
                    if (isOwn) {
                        if (targetId != null && targetId.isNotEmpty()) {
                            val url = ActivityUrls.profileUrl(targetId)
                            BrowserFragment.newInstance(UrlParams.appendTrackingParams(url, "direct_message", null)).postShowEvent()
                        }
                    } else {
                        EditBasicInfoFragment.FACTORY.create().postShowEvent()
                    }
                }
            })
        }
    }

    /**
     * 使不可见的Fragment可见。
     */
    private fun makeFragmentVisible() {
        (itemView.context as? GKActivity)?.secondaryFragment?.let {
            // Only a secondary fragment that is a BaseFragment is made visible; any other
            // fragment, or a context that is not a GKActivity, does nothing.
            if (it is BaseFragment) {
                FragmentHelper.makeVisible(it, true)
            }
        }
    }

    private fun openBrowser(url: String) {
        // The link is given an http scheme before it opens, so bare links such as "example.com"
        // can still load.
        BrowserFragment.newInstance(UrlUtils.withHttpScheme(url)).postShowEvent()

        val bundle = HashMap<String, Any>()
        // Each link click is tracked with the clicked url as element_content.
        bundle["element_content"] = url
        SensorsTracker.trackClick(saAppViewScreenHelper, bundle)
    }

    /**
     * Coffee chats are tagged "coffee", and every other chat is tagged "private_chat".
     */
    private fun getSourceTag(isCoffeeChat: Boolean): String {
        return if (isCoffeeChat) {
            "coffee"
        } else {
            "private_chat"
        }
    }

    /**
     * The filter tag is passed on only for coffee chats, so private chats always send a null
     * payload.
     */
    private fun filterIfEnabled(isCoffeeChat: Boolean, filterTag: String?): String? {
        return if (!isCoffeeChat) {
            null
        } else {
            filterTag
        }
    }
}
