/*
 * Shows a gift dialog for one receiver in an audio room. The factory fills the fields before any
 * view exists, and onCreateContent then binds the views and renders them through the refresh
 * methods. The public setters change receiverInfo in place and redraw only the views they affect.
 * Every view reference is null-checked, so the setters can run before or after the content exists.
 * The action button either posts a greeting or a recall, with the sending flag blocking overlap.
 * Gift picks flow from the adapter's LiveData into selectGift.
 */
package com.dorveria.handshake.feature.gift.view.dialog

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.gcssloop.widget.PagerGridLayoutManager
import com.gcssloop.widget.PagerGridSnapHelper
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.GreetItem
import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.greeting.api.GreetApi
import com.dorveria.handshake.greeting.api.GreetStatus2OtherChangedEvent
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.parlor.request.ParlorPlaceholder
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.HtmlFormat
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.feature.gift.SayHelloStatus
import com.dorveria.handshake.feature.gift.view.adapter.AudioRoomGiftAdapter
import com.dorveria.handshake.feature.gift.view.widget.AudioRoomGiftIndicatorView
import com.dorveria.handshake.feature.maskedball.view.helper.DrawableImageGetter
import com.dorveria.handshake.feature.maskedball.view.helper.UserTagHelper
import com.dorveria.handshake.gift.model.Gift
import com.nostra13.universalimageloader.core.ImageLoader

class AudioRoomGiftDialog : GiftDialog() {

    private var avatarView: ImageView? = null
    private var nameText: TextView? = null
    private var priceText: TextView? = null
    private var currencyText: AppCompatTextView? = null
    private var bonusText: TextView? = null
    private var followButton: TextView? = null
    private var remarkText: TextView? = null
    private var giftRecycler: RecyclerView? = null
    private var giftAdapter: AudioRoomGiftAdapter? = null
    private var switchHint: TextView? = null
    private var indicatorView: AudioRoomGiftIndicatorView? = null

    /**
     * Receiver state read by every refresh method. The setters write into it in place, so while it
     * is null they change nothing.
     */
    private var receiverInfo: GiftSendRequest? = null
    private var myInfo: FlagHolder? = null
    /**
     * refreshSwitchHint reads null as -1, so the count hint is written only for values above zero.
     */
    private var remainingCount: Int? = null
    private var gifts: List<Gift>? = null
    /**
     * A null roomState, or one that is not a parlor, selects the match-percentage text and the
     * greet button instead of the balance text and the follow button.
     */
    private var roomState: ParlorTypeChecker? = null

    // True while a request started from the follow button is in flight
    private var sending = false

    /**
     * Lazy, so each adapter built by cancel observes through this one Observer instance. Null
     * emissions are dropped before selectGift.
     */
    private val listener: Observer<String> by lazy {
        Observer<String> { action ->
            action?.let {
                selectGift(it)
            }
        }
    }

    /**
     * Returns without a request when there is no receiver id or a request is already running. A
     * receiver who is already greeted or accepted gets the recall action; anyone else gets a
     * parlor greeting.
     */
    private fun emitResult() {
        val userId = receiverInfo?.userId ?: return
        if (sending) return
        if (receiverInfo?.pricing?.isGreetedOrAccepted() == true) {
            sendRecallGift(userId)
        } else {
            sendParlorGift(userId)
        }
    }

    /**
     * Builds the gift adapter and ties its selection LiveData to this dialog's lifecycle. It then
     * attaches the adapter to the recycler if one exists yet, and caches it so refreshGiftList
     * builds it only once.
     */
    private fun cancel(): AudioRoomGiftAdapter {
        val adapter = AudioRoomGiftAdapter()
        adapter.getContentLiveData().observe(this, listener)
        giftRecycler?.adapter = adapter
        giftAdapter = adapter
        return adapter
    }

    /**
     * Binds the header views and renders them once. The recycler and hint views are bound later by
     * onCreateContent.
     */
    private fun rechargeAndDismiss() {
        avatarView = findViewById(R.id.iv_avatar) as ImageView?
        nameText = findViewById(R.id.tv_name) as TextView?
        priceText = findViewById(R.id.tv_price) as TextView?
        currencyText = findViewById(R.id.tv_currency) as AppCompatTextView?
        bonusText = findViewById(R.id.tv_bonus) as TextView?
        followButton = findViewById(R.id.tv_follow) as TextView?
        remarkText = findViewById(R.id.tv_remark) as TextView?
        refreshAll()
    }

    /**
     * The gender icon falls back to 0 (no drawable) when gift info or its icon is missing, and its
     * tint matches the text color. The bonus text is shown only when myInfo.flag is exactly false;
     * a null myInfo or flag hides it.
     */
    private fun trackPopupView() {
        val giftInfo = receiverInfo?.gift
        currencyText?.let {
            val icon = if (giftInfo != null) UserTagHelper.getGenderIcon(giftInfo) ?: 0 else 0
            it.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
            val color = ContextCompat.getColor(it.context, UserTagHelper.getGenderColorOrDefault(giftInfo))
            it.setTextColor(color)
            TextViewCompat.setCompoundDrawableTintList(it, ColorStateList.valueOf(color))
        }
        bonusText?.let {
            if (myInfo?.flag == false) {
                it.text = if (giftInfo != null) UserTagHelper.getRegionLimitedText(giftInfo) else null
                it.visibility = View.VISIBLE
            } else {
                it.text = null
                it.visibility = View.GONE
            }
        }
    }

    /**
     * Fills the placeholder with two highlighted arguments, topicId and topicName, each shown as
     * "0" when missing. setBalance reuses this for live updates.
     */
    private fun refreshBalanceText() {
        priceText?.let {
            TextViewUtils.setTextColorResource(it, R.color.text_normal)
            HtmlFormat.setStringRes(
                it,
                R.string.hint_voice_room_gift_balance_placeholder,
                arrayOf(
                    HtmlFormat.toColorArg(R.color.text_highlighted),
                    receiverInfo?.topicId ?: "0",
                    HtmlFormat.toColorArg(R.color.text_highlighted),
                    receiverInfo?.topicName ?: "0"
                )
            )
        }
    }

    /**
     * The placeholder takes a color argument followed by testMatchedPercentage, or "0%" when it is
     * absent.
     */
    private fun refreshPercentText() {
        val giftInfo = receiverInfo?.gift
        priceText?.let {
            TextViewUtils.setTextColorResource(it, R.color.text_subtitle)
            HtmlFormat.setStringRes(
                it,
                R.string.hint_match_score_placeholder,
                arrayOf(
                    HtmlFormat.toColorArg(R.color.color_4dd69e),
                    giftInfo?.testMatchedPercentage ?: "0%"
                )
            )
        }
    }

    /**
     * refreshActionButton uses the same parlor test. Both button variants write into the single
     * followButton view.
     */
    private fun refreshStatusText() {
        if (roomState?.isParlor() == true) {
            refreshBalanceText()
        } else {
            refreshPercentText()
        }
    }

    private fun refreshActionButton() {
        if (roomState?.isParlor() == true) {
            refreshFollowButton()
        } else {
            refreshCallButton()
        }
    }

    /**
     * The image load is posted so it runs after layout, because measuredWidth is 0 before
     * measurement. Half the width goes to the display options, so a 96px view passes 48.
     */
    private fun refreshAvatarAndName() {
        val userId = receiverInfo
        avatarView?.post {
            ImageLoader.getInstance().displayImage(
                userId?.note,
                avatarView,
                BitmapUtils.buildOptions((avatarView?.measuredWidth ?: 0) / 2)
            )
        }
        nameText?.text = userId?.nickname
    }

    /**
     * Shown only in parlor rooms with a non-blank roomId. When hidden, the old text is left in
     * place.
     */
    private fun refreshRemark() {
        remarkText?.let {
            val remark = receiverInfo?.roomId
            if (roomState?.isParlor() == true && !remark.isNullOrBlank()) {
                it.visibility = View.VISIBLE
                it.text = remark
            } else {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * Building the adapter on first use keeps gifts set before onCreateContent, and
     * onCreateContent attaches that adapter later.
     */
    private fun refreshGiftList() {
        (giftAdapter ?: cancel()).setGifts(gifts)
    }

    /**
     * An anonymous receiver hides the button, but it is still labelled and wired. Not greeted
     * gives the first label and greeted but not accepted the second; both stay clickable and lead
     * to emitResult. Greeted and accepted gives the third label, disables the button and clears
     * its listener. Accepted without greeted counts as not greeted.
     */
    private fun refreshFollowButton() {
        val anonymous = receiverInfo?.anonymous == true
        followButton?.let {
            if (anonymous) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
            }
        }
        val isGreeted = receiverInfo?.pricing?.isGreetedOrAccepted() ?: false
        val isAccepted = receiverInfo?.pricing?.isAccepted() ?: false
        followButton?.let {
            it.text = when {
                !isGreeted -> "关注"
                isGreeted && !isAccepted -> "已关注"
                else -> "搭友"
            }
            it.isEnabled = !(isGreeted && isAccepted)
            if (it.isEnabled) {
                it.setOnClickListener(object : GKOnClickListener() {
                    override fun onViewClicked(id: Int, view: View) {
                        emitResult()
                    }
                })
            } else {
                it.setOnClickListener(null)
            }
        }
    }

    /**
     * available needs an explicit anonymous == false, so a null receiver counts as unavailable.
     * For example, available with enabled=false and sent=true gives the second label and a
     * clickable button. A click only closes the dialog through dismissAsClosed and sends no
     * request.
     */
    private fun refreshCallButton() {
        val available = receiverInfo?.anonymous == false
        val enabled = receiverInfo?.giftSource?.enabled == true
        val sent = receiverInfo?.giftSource?.sent == true
        followButton?.let {
            it.text = when {
                available && enabled -> "已打招呼"
                else -> "打招呼"
            }
            it.isEnabled = available && !enabled && sent
            if (it.isEnabled) {
                it.setOnClickListener(object : GKOnClickListener() {
                    override fun onViewClicked(id: Int, view: View) {
                        dismissAsClosed()
                    }
                })
            } else {
                it.setOnClickListener(null)
            }
        }
    }

    /**
     * The hint is cleared when myInfo.flag is false or the room is a parlor. Otherwise an enabled
     * status clears it and a sent status shows the fixed label. Failing both, a positive count
     * fills the placeholder with an info icon drawn at 14 by 14; a count of zero, below zero or
     * null leaves the previous text unchanged.
     */
    private fun refreshSwitchHint() {
        switchHint?.let {
            if (myInfo?.flag == false || roomState?.isParlor() == true) {
                it.text = null
                return
            }
            val giftStatus = receiverInfo?.giftSource
            when {
                giftStatus?.enabled == true -> it.text = null
                giftStatus?.sent == true -> it.text = "已开启"
                else -> {
                    val count = remainingCount ?: -1
                    if (count > 0) {
                        HtmlFormat.setStringRes(
                            it,
                            R.string.hint_switch_always_send_placeholder,
                            arrayOf(
                                R.drawable.ic_info,
                                HtmlFormat.toColorArg(R.color.text_secondary),
                                count
                            ),
                            DrawableImageGetter(requireContext(), 14f, 14f)
                        )
                    }
                }
            }
        }
    }

    /**
     * Redraws the header views only. The switch hint, coin count and gift list are refreshed
     * separately in onCreateContent.
     */
    private fun refreshAll() {
        refreshAvatarAndName()
        trackPopupView()
        refreshStatusText()
        refreshActionButton()
        refreshRemark()
    }

    /**
     * The order matters. The header views bind and render first, then the recycler receives any
     * adapter that an early setGifts already built, and only then do the snap helper and indicator
     * attach to it. The indicator gets null if the layout manager is not a PagerGridLayoutManager.
     */
    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)
        rechargeAndDismiss()
        switchHint = findViewById(R.id.tv_switch_hint) as TextView?
        giftRecycler = findViewById(R.id.rv_gift) as RecyclerView?
        // Gifts that loaded before the view existed built an adapter with no list to attach to.
        giftRecycler?.adapter = giftAdapter
        giftRecycler?.setHasFixedSize(true)
        PagerGridSnapHelper().attachToRecyclerView(giftRecycler)
        indicatorView = findViewById(R.id.view_indicator) as AudioRoomGiftIndicatorView?
        indicatorView?.setupWithViewPager(giftRecycler?.layoutManager as? PagerGridLayoutManager)
        refreshSwitchHint()
        refreshCoinCount()
        refreshGiftList()
    }

    fun setRemark(remark: String?) {
        receiverInfo?.roomId = remark
        refreshRemark()
    }

    fun setBalance(topic: String?, theme: String?) {
        receiverInfo?.topicId = topic
        receiverInfo?.topicName = theme
        refreshBalanceText()
    }

    fun setRemainingCount(remaining: Int?) {
        remainingCount = remaining
        refreshSwitchHint()
    }

    fun updateGiftInfo(giftStatus: SayHelloStatus?) {
        receiverInfo?.giftSource = giftStatus
        refreshCallButton()
        refreshSwitchHint()
    }

    fun updateFollowState(isGreeted: Boolean?, isAccepted: Boolean?) {
        receiverInfo?.pricing?.updateStatus(isGreeted, isAccepted)
        refreshFollowButton()
    }

    fun setGifts(gifts: List<Gift>?) {
        this.gifts = gifts
        refreshGiftList()
    }

    fun setProfile(profileImage: String?, nickname: String?) {
        receiverInfo?.note = profileImage
        receiverInfo?.nickname = nickname
        refreshAvatarAndName()
    }

    override fun getLayoutId(): Int {
        return R.layout.dlg_gift_audio_room
    }

    /**
     * sending is set before subscribing and cleared in doAfterTerminate, which runs after success
     * and after error, so a failed request allows another tap. HttpErrorToastHandler turns errors
     * into toasts, and bindUntilDestroy ties the request to the dialog's lifecycle.
     */
    private fun sendParlorGift(userId: String) {
        sending = true
        addSubscription(
            bindUntilDestroy(
                GreetApi.postGreet(
                    "parlor",
                    false,
                    userId
                )
            )
                .doAfterTerminate(rx.functions.Action0 { sending = false })
                .subscribe(
                    rx.functions.Action1<GreetItem> {
                        onGiftSent(userId, true)
                    },
                    HttpErrorToastHandler(context)
                )
        )
    }

    private fun sendRecallGift(userId: String) {
        sending = true
        addSubscription(
            bindUntilDestroy(
                GreetApi.postAction(
                    "recall",
                    userId
                )
            )
                .doAfterTerminate(rx.functions.Action0 { sending = false })
                .subscribe(
                    rx.functions.Action1<OkFlag> {
                        onGiftSent(userId, false)
                    },
                    HttpErrorToastHandler(context)
                )
        )
    }

    /**
     * Records greeted as true after a greeting and false after a recall, then redraws the follow
     * button. It then posts a ParlorPlaceholder and, if pricing exists, a change event carrying a
     * copy of pricing made at the time of posting.
     */
    private fun onGiftSent(userId: String, greeting: Boolean) {
        val pricingInfo = receiverInfo?.pricing
        pricingInfo?.setGreeted(greeting)
        refreshFollowButton()
        RxBus.post(ParlorPlaceholder())
        pricingInfo?.let {
            RxBus.post(GreetStatus2OtherChangedEvent(userId, it.copy(), "gift_dialog"))
        }
    }

    companion object Factory {

        /**
         * Only the style goes into the arguments Bundle. Every other value is assigned straight to
         * a field, and coin count and tracking pass through GiftDialog setters.
         */
        fun create(
            receiverMemberInfo: GiftSendRequest,
            myMemberInfo: FlagHolder,
            remaining: Int?,
            gifts: List<Gift>?,
            balance: Int?,
            tracking: GiftDialogCallback?,
            roomState: ParlorTypeChecker?
        ): AudioRoomGiftDialog {
            val dialog = AudioRoomGiftDialog()
            val bundle = Bundle()
            dialog.putStyle(bundle, 2)
            dialog.arguments = bundle
            dialog.receiverInfo = receiverMemberInfo
            dialog.myInfo = myMemberInfo
            dialog.remainingCount = remaining
            dialog.gifts = gifts
            dialog.setCoinCount(balance)
            dialog.setTrackingInfo(tracking)
            dialog.roomState = roomState
            return dialog
        }
    }
}
