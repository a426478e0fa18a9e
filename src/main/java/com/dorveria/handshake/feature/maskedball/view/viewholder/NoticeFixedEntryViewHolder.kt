/*
 * Fills a fixed header row with three entries: a captain message (avatar, highlighted latest
 * message, unread badge), a greeting entry with its own unread badge, and a friends-joined-topics
 * entry with a status dot. Click listeners are attached once in init, and bind may refill the same
 * holder many times. The status last passed to bind is kept in friendTopicState so the click
 * handler can mark it viewed, redraw the dot and record the visit time in PrefsStore. Every view
 * is used through safe calls, so a layout without one of these ids skips that part.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.text.Spanned
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.GreetCount
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.HtmlColorizer
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.ZhNotice as CaptainNotice
import com.dorveria.handshake.feature.maskedball.model.FeatureViewStatus
import com.dorveria.handshake.feature.maskedball.model.chat.formatBadgeCount
import com.dorveria.handshake.feature.maskedball.model.event.CaptainMessageEntryClickEvent
import com.dorveria.handshake.feature.maskedball.model.event.SquareMessageEntryClickEvent
import com.dorveria.handshake.feature.maskedball.view.fragment.FriendsJoinedTopicsFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallListFragment2
import com.dorveria.handshake.feature.myfriend.view.fragment.MyFriendTabsFragment
import com.nostra13.universalimageloader.core.ImageLoader

class NoticeFixedEntryViewHolder(itemView: View) : BaseViewHolder(itemView)  {

    /**
     * Built once per holder from half of the width_50px dimension and a placeholder drawable, then
     * reused for every avatar load in bindCaptainMessage.
     */
    private val imageOptions = BitmapUtils.buildOptions(
            itemView.resources.getDimensionPixelOffset(R.dimen.width_50px) / 2,
            ContextCompat.getDrawable(itemView.context, R.drawable.ic_sensors_placeholder))

    private val layoutCaptain: ConstraintLayout? = findViewById(R.id.layout_captain)
    private val textViewUnreadCaptainMsgCount: AppCompatTextView? = findViewById(R.id.text_view_unread_captain_msg_count)
    private val textViewCaptainMsg: AppCompatTextView? = findViewById(R.id.text_view_captain_msg)
    private val imageViewCaptainAvatar: AppCompatImageView? = findViewById(R.id.image_view_captain_avatar)

    private val layoutGreet: ConstraintLayout? = findViewById(R.id.layout_greet)
    private val textViewUnreadGreetCount: AppCompatTextView? = findViewById(R.id.text_view_unread_greet_count)

    private val layoutFriendsJoined: ConstraintLayout? = findViewById(R.id.layout_friends_joined)
    private val imageViewUnreadDot: AppCompatImageView? = findViewById(R.id.image_view_unread_dot)


    /**
     * Listeners are set here rather than in bind, so they hold no bound data; the friend-topics
     * handler reads friendTopicState at click time, which is whatever the last bind stored.
     */
    init {
        layoutCaptain?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, view: View) {
                openCaptainChat()
            }
        })
        layoutGreet?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, view: View) {
                openSquareMessage()
            }
        })
        layoutFriendsJoined?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, view: View) {
                openFriendsJoinedTopics()
            }
        })
    }

    /**
     * Each part binds on its own; a null data object passes null to all three binders, which hides
     * both unread badges and the dot.
     */
    fun bind(data: MaskedBallViewData?) {
        bindCaptainMessage(data?.item)
        bindGreetCount(data?.user)
        bindFriendTopicState(data?.room)
    }

    // 打开队长消息
    private fun openCaptainChat() {
        RxBus.post(CaptainMessageEntryClickEvent())
        MaskedBallListFragment2.newInstance().postShowEvent()
    }

    // 广场消息
    private fun openSquareMessage() {
        RxBus.post(SquareMessageEntryClickEvent())
        // newInstance may return null, in which case no fragment is shown although the click event
        // has already been posted.
        MyFriendTabsFragment.newInstance(2,"square_message")?.postShowEvent()
    }

    private fun openFriendsJoinedTopics() {
        // Marking the stored status viewed and not updated makes the rebind below fall into the
        // else branch and hide the dot at once; because bind stored this same object, a later bind
        // with it keeps the dot hidden. With no stored status the dot is already hidden.
        friendTopicState?.apply {
            hasViewedThisFeature = true
            updated = false
        }
        bindFriendTopicState(friendTopicState)
        FriendsJoinedTopicsFragment.create().postShowEvent()
        PrefsStore.instance.putLong("last_view_friend_topic_time",
                System.currentTimeMillis())
    }

    private var friendTopicState: FeatureViewStatus? = null

    private fun bindCaptainMessage(notice: CaptainNotice?) {
        ImageLoader.getInstance().displayImage(notice?.avatar, imageViewCaptainAvatar, imageOptions)
        // Turns <em> highlight tags into font tags with a fixed color before HTML parsing, e.g.
        // 'new <em>reply</em>' becomes 'new <font color="#f85f48">reply</font>'; a null notice or
        // message leaves latestMessage null.
        val latestMessage = notice?.latestMessage?.replace("<em>", "<font color=\"#f85f48\">")?.replace("</em>", "</font>")
        val sp: Spanned? = HtmlColorizer.toSpanned(latestMessage)
        textViewCaptainMsg?.text = sp
        // The badge shows only for a positive count, e.g. 3 shows formatBadgeCount(3); zero,
        // negative or missing counts set GONE so the badge takes no space.
        if ((notice?.unreadCount ?: 0) > 0) {
            textViewUnreadCaptainMsgCount?.visibility = View.VISIBLE
            textViewUnreadCaptainMsgCount?.text = formatBadgeCount((notice?.unreadCount ?: 0))
        } else {
            textViewUnreadCaptainMsgCount?.visibility = View.GONE
        }
    }

    private fun bindGreetCount(greet: GreetCount?) {
        if ((greet?.count ?: 0) > 0) {
            textViewUnreadGreetCount?.visibility = View.VISIBLE
            textViewUnreadGreetCount?.text = formatBadgeCount(greet?.count ?: 0)
        } else {
            textViewUnreadGreetCount?.visibility = View.GONE
        }
    }

    private fun bindFriendTopicState(friendCameStatus: FeatureViewStatus?) {
        this.friendTopicState = friendCameStatus
        imageViewUnreadDot?.also {
            // Branch order matters: an unviewed status shows the red dot even if it is also
            // updated, only a viewed and updated status gets the stroked yellow dot, and a viewed,
            // not-updated status hides the dot.
            when {
                friendCameStatus == null -> {
                    it.visibility = View.GONE
                }
                !friendCameStatus.hasViewedThisFeature -> {
                    it.visibility = View.VISIBLE
                    it.setImageResource(R.drawable.ic_red_dot)
                }
                friendCameStatus.updated -> {
                    it.visibility = View.VISIBLE
                    it.setImageResource(R.drawable.ic_yellow_dot_stroke)
                }
                else -> {
                    it.visibility = View.GONE
                }
            }
        }
    }
}
