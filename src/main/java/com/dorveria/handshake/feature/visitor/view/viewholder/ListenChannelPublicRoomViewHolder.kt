/*
 * Fills a party card: a coloured name, the admin intro, an optional director block, a date or
 * elapsed-time line, and one action button. bindButton derives a ButtonState from the start flag,
 * member count versus limit, and the subscription flag. It styles the button and stores joinMode,
 * full, subscribed and one id. submitAction reads only those fields on a tap. It posts
 * RoomStateParams to join, or SubscribeVisitorTopicEvent to toggle a reminder. A tap does nothing
 * useful until bindData has run.
 */
package com.dorveria.handshake.feature.visitor.view.viewholder

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.res.ResourcesCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.PartyDetail
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.util2.DateUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter
import com.dorveria.handshake.feature.visitor.RoomStateParams
import com.dorveria.handshake.feature.visitor.VisitorViewUtils
import com.dorveria.handshake.feature.visitor.event.SubscribeVisitorTopicEvent
import com.nostra13.universalimageloader.core.ImageLoader

internal class ListenChannelPublicRoomViewHolder(itemView: View, private val pageId: Int) :
    BaseViewHolder(itemView) {

    /**
     * JOIN and FULL apply only to started parties, and SUBSCRIBE and SUBSCRIBED only to parties
     * not yet started.
     */
    enum class ButtonState {
        SUBSCRIBE, SUBSCRIBED, JOIN, FULL
    }

    private val nameView: TextView = findViewById(R.id.tv_name)
    private val contentView: TextView = findViewById(R.id.tv_content)
    private val dateView: TextView = findViewById(R.id.tv_date_or_duration)
    private val buttonView: TextView = findViewById(R.id.tv_btn)

    // directorView
    private val avatarView: ImageView = findViewById(R.id.iv_avatar)
    private val nicknameView: TextView = findViewById(R.id.tv_nickname)
    private val directorGroup: Group = findViewById(R.id.group_director)

    /**
     * The radius is half the normal avatar dimension, so a square avatar is drawn as a circle.
     */
    private val avatarOptions = BitmapUtils.buildRoundedOptions(
        itemView.resources.getDimensionPixelOffset(R.dimen.avatar_normal) / 2
    )

    /**
     * subscribeId holds the party id and joinId holds the room id. At most one of them is set
     * after each bindButton.
     */
    private var subscribeId: String? = null
    private var joinId: String? = null
    /**
     * This chooses which branch submitAction takes: join when true, reminder toggle when false.
     */
    private var joinMode = false
    /**
     * submitAction sends the negation of this flag, so a subscribed card asks to unsubscribe.
     */
    private var subscribed = false
    /**
     * This is set together with joinMode for a full room, so a tap is ignored instead of falling
     * through to the subscribe branch.
     */
    private var full = false

    init {
        buttonView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                submitAction()
            }
        })
    }

    /**
     * A null party leaves the previous colour, size and typeface in place but clears the text.
     */
    private fun bindDateView(partyDetail: PartyDetail?) {
        var dateText: CharSequence? = null
        if (partyDetail != null) {
            val typeface: Typeface
            val textColor: Int
            val textSize: Float
            if (partyDetail.isStarted) {
                typeface = Typeface.DEFAULT
                textColor = R.color.primary_rp
                textSize = 11F
                // A null parse result counts as 0. For example, a now of 10:30:00 and a start of
                // 10:05:30 differ by 1,470,000 ms. Integer division turns that into 24 minutes,
                // not 24.5.
                val dateNow = partyDetail.dateNow.let {
                    DateUtils.parseIsoTimeNoMillis(it)
                } ?: 0L
                val dateStarted = partyDetail.dateStarted.let {
                    DateUtils.parseIsoTimeNoMillis(it)
                } ?: 0L
                val elapsedMinutes =
                    Math.max(((dateNow - dateStarted) / 1000 / 60).toInt(), 0)
                dateText = VisitorViewUtils.getRoomInfo(
                    itemView.context,
                    elapsedMinutes,
                    partyDetail.radioMemberCount
                )
            } else {
                typeface = Typeface.DEFAULT_BOLD
                textColor = R.color.text_p1
                textSize = 13F
                // A missing start date leaves the date text null.
                dateText = partyDetail.dateStarted?.let {
                    ChatDateFormatter.formatNotificationDate(it)
                }
            }
            dateView.apply {
                setTextColor(ResourcesCompat.getColor(resources, textColor, null))
                this.textSize = textSize
                this.typeface = typeface
            }
        }
        dateView.text = dateText
    }

    /**
     * SUBSCRIBED and FULL share the same colour here and the same background level below; only
     * their text tells them apart.
     */
    private fun getButtonColor(buttonState: ButtonState) =
        when (buttonState) {
            ButtonState.JOIN -> R.color.white
            ButtonState.SUBSCRIBE -> R.color.neutral_n0
            ButtonState.SUBSCRIBED -> R.color.text_p3
            ButtonState.FULL -> R.color.text_p3
        }

    private fun getButtonText(buttonState: ButtonState) =
        when (buttonState) {
            ButtonState.JOIN -> "旁听"
            ButtonState.SUBSCRIBE -> "预约提醒"
            ButtonState.SUBSCRIBED -> "已设置提醒"
            ButtonState.FULL -> "已满"
        }

    private fun getButtonBackground(buttonState: ButtonState) =
        when (buttonState) {
            // These integer resources are used as drawable levels for the button background, not
            // as drawable ids.
            ButtonState.JOIN -> R.integer.background_item_topic_button_join
            ButtonState.SUBSCRIBE -> R.integer.background_item_topic_button_subscribe
            ButtonState.SUBSCRIBED -> R.integer.background_item_topic_button_subscribed
            ButtonState.FULL -> R.integer.background_item_topic_button_subscribed
        }

    /**
     * Started parties get JOIN while the member count (null counts as 0) is below
     * openTopicAudienceNumLimit. For example, 49 of 50 gives JOIN and 50 gives FULL. Parties not
     * yet started get SUBSCRIBED only for an explicit true; null or false gives SUBSCRIBE.
     */
    private fun getButtonState(partyDetail: PartyDetail?, isTopicSubscribed: Boolean?) =
        when (partyDetail) {
            null -> null
            else -> when (partyDetail.isStarted) {
                true -> when ((partyDetail.radioMemberCount ?: 0) < partyDetail.openTopicAudienceNumLimit) {
                    true -> ButtonState.JOIN
                    else -> ButtonState.FULL
                }
                else -> when (isTopicSubscribed) {
                    true -> ButtonState.SUBSCRIBED
                    else -> ButtonState.SUBSCRIBE
                }
            }
        }

    private fun bindButton(partyDetail: PartyDetail?, isTopicSubscribed: Boolean?) {
        val buttonState: ButtonState? = when (partyDetail) {
            null -> null
            else -> getButtonState(partyDetail, isTopicSubscribed)
        }
        buttonView.apply {
            // The background's look is chosen by setting the drawable's level. A null state uses
            // the join level with text_p3 colour and no label.
            background.level = resources.getInteger(
                when (buttonState) {
                    null -> R.integer.background_item_topic_button_join
                    else -> getButtonBackground(buttonState)
                }
            )
            setTextColor(
                ResourcesCompat.getColor(
                    resources, when (buttonState) {
                        null -> R.color.text_p3
                        else -> getButtonColor(buttonState)
                    }, null
                )
            )
            text = when (buttonState) {
                null -> null
                else -> getButtonText(buttonState)
            }
        }
        // A null state clears the ids and join mode, so a tap does nothing.
        when (buttonState) {
            // subscribed is left unchanged here, but submitAction does not read it while joinMode
            // is true.
            ButtonState.JOIN -> {
                joinMode = true
                full = false
                subscribeId = null
                joinId = partyDetail?.roomId
            }
            ButtonState.SUBSCRIBE -> {
                joinMode = false
                subscribed = false
                full = false
                subscribeId = partyDetail?.id
                joinId = null
            }
            ButtonState.SUBSCRIBED -> {
                joinMode = false
                subscribed = true
                full = false
                subscribeId = partyDetail?.id
                joinId = null
            }
            // joinMode stays true with full set, so submitAction's join branch stops at the full
            // check.
            ButtonState.FULL -> {
                joinMode = true
                full = true
                subscribeId = null
                joinId = null
            }
            // subscribed and full keep their earlier values. With joinMode false and subscribeId
            // null, submitAction reads neither of them.
            null -> {
                joinMode = false
                subscribeId = null
                joinId = null
            }
        }

    }

    private fun submitAction() {
        when (joinMode) {
            // UserSession.requireLogin is called only when the room is not full, because the &&
            // operator short-circuits.
            true -> if (!full && UserSession.requireLogin()) {
                joinId?.let {
                    RxBus.post(
                        RoomStateParams(
                            pageId, it
                        )
                    )
                }
            }
            else -> subscribeId?.let {
                RxBus.post(
                    SubscribeVisitorTopicEvent(pageId, it, !subscribed)
                )
            }
        }
    }

    fun bindData(partyDetail: PartyDetail?, color: Int?, isTopicSubscribed: Boolean?) {
        nameView.apply {
            setTextColor(VisitorViewUtils.getVisitorColor(itemView.context, color))
            text = partyDetail?.name
        }
        contentView.apply {
            text = partyDetail?.adminIntro
            // The intro is hidden for both null and empty text, so an empty string takes up no
            // space.
            visibility = if (partyDetail?.adminIntro.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
        // The director block is shown only when the admin account has a non-empty description.
        directorGroup.visibility = if (partyDetail == null || !partyDetail.hasDescription()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // The avatar and nickname load only when the block is visible, so a hidden block keeps
        // content from an earlier bind.
        if (directorGroup.visibility == View.VISIBLE) {
            ImageLoader.getInstance().displayImage(partyDetail?.adminAccount?.avatar, avatarView, avatarOptions)
            nicknameView.text = partyDetail?.adminAccount?.nickname
        }
        // The date line is bound before the button. Both take the same party, and each handles
        // null on its own.
        bindDateView(partyDetail)
        bindButton(partyDetail, isTopicSubscribed)
    }

    private fun PartyDetail.hasDescription(): Boolean {
        val description = adminAccount?.description
        return !description.isNullOrEmpty()
    }
}
