/*
 * Controls the toolbars and chat input of a room screen, choosing which controls appear from the
 * room status, the user's role and the user's speaking permission. It observes the hosting
 * fragment's lifecycle: onCreate keeps a weak reference to the fragment, attaches the message,
 * emoji, image and chat-bar helpers, and subscribes to bus events. bindViews needs that reference,
 * so it only works after onCreate. Clicks, bus events, timer ticks and send callbacks all end in
 * updateState, which reads roomInfo and the pendingHide flag and then shows or hides whole view
 * groups. When an audience member's message finishes sending, one speaking chance is used up and a
 * per-second cooldown blocks input until leftTimeTotal returns to 0.
 */
package com.dorveria.handshake.feature.blinddate.view.viewhelper

import android.os.CountDownTimer
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.ClickDebounce
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.feature.blinddate.controller.BlindDateConferenceHelper
import com.dorveria.handshake.feature.blinddate.model.helper.BlindDateMessageHelper
import com.dorveria.handshake.feature.blinddate.model.helper.SeatIndex
import com.dorveria.handshake.feature.blinddate.model.helper.SeatState
import com.dorveria.handshake.feature.blinddate.view.dialogfragment.GuestApplicationCheckAdultDialog
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.event.AppendEmojiEvent
import com.dorveria.handshake.feature.maskedball.view.helper.EmojiKeyboardHelper
import com.dorveria.handshake.feature.popup.view.helper.PopupChatBottomBarHelper
import com.dorveria.handshake.feature.popup.view.helper.PopupChatImageHelper
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.groupchat.model.PageEvent
import com.dorveria.handshake.board.model.Placeholder
import com.dorveria.handshake.board.view.BlindDateFragment2
import com.dorveria.handshake.board.view.MentorBoardFragment
import com.dorveria.handshake.network2.ApiClient
import com.dorveria.handshake.network.api.RoomApi
import com.dorveria.handshake.model3.RoomIdRequest

import io.agora.rtc.IRtcEngineEventHandler

import java.lang.ref.WeakReference
import java.util.HashMap

import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * Serves as the fragment's lifecycle observer, as the click listener for every toolbar view that
 * bindViews finds, and as the BlindDateMessageHelper callback through onFinished and
 * onSendStateChanged.
 */
class BlindDateBottomBarViewHelper
    : LifecycleObserver, View.OnClickListener, BlindDateMessageHelper.Callback, IRtcEngineEventHandler() {

    // Built with this class as its callback, then passed to the image and chat-bar helpers below,
    // so all three work through the same message helper; it is attached to the fragment in
    // onCreate.
    private val stateHelper = BlindDateMessageHelper(this)

    private val emojiKeyboardHelper = EmojiKeyboardHelper()

    private val imageHelper = PopupChatImageHelper(stateHelper)

    private val chatBarHelper = PopupChatBottomBarHelper(stateHelper)

    // When true, updateState collapses both toolbars and shows only the input box. Share and emoji
    // clicks set it through updateState(true), the filter icon clears it through
    // updateState(false), and onCreate resets it.
    private var pendingHide: Boolean = false

    // Weak, so this helper does not keep the fragment alive. It is null before onCreate and after
    // onDestroy, and every getController() caller handles null.
    private var controller: WeakReference<BlindDateFragment2>? = null

    private var countDownTimer: CountDownTimer? = null

    // Seconds left in the local cooldown after an audience message. Any value other than 0 blocks
    // input in showInputHasNoPermission and in canSpeak.
    private var leftTimeTotal: Int = 0

    private var rootContainer: ConstraintLayout? = null

    private var topView: ImageView? = null

    private var topView2: ImageView? = null

    private var topView3: ImageView? = null

    private var topView4: ImageView? = null

    private var topView5: ImageView? = null

    private var topView6: ImageView? = null

    private var topView7: ImageView? = null

    private var topView8: ImageView? = null

    private var topView9: ImageView? = null

    private var topView10: ImageView? = null

    private var topView11: ImageView? = null

    private var bottomRaiseView: ImageView? = null

    private var bottomMicOnView: ImageView? = null

    private var bottomMicOffView: ImageView? = null

    private var bottomDownView: ImageView? = null

    private var bottomOpenView: ImageView? = null

    private var bottomCloseView: ImageView? = null

    private var bottomSpeakerOffView: ImageView? = null

    private var emoji: ImageView? = null

    private var sticker: ImageView? = null

    private var image: ImageView? = null

    private var voice: ImageView? = null

    private var groupBottomRight: ConstraintLayout? = null

    private var textView: TextView? = null

    private var inputText: EditText? = null

    private var send: ImageView? = null

    private var close: ImageView? = null

    private var sendText: TextView? = null

    private var filterContainer: ImageView? = null

    private var group: Group? = null

    private var linearLayoutInput: LinearLayout? = null

    private fun getHostActivity(): FragmentActivity? {
        // Null when the fragment is gone or is no longer attached to an activity; KeyboardUtils
        // receives that null value unchanged.
        return getController()?.activity
    }

    private fun getController(): BlindDateFragment2? {
        return controller?.get()
    }

    // Runs only for audience members. It uses up one speaking chance locally, starts a cooldown,
    // reports the message to the server, and then refreshes the UI. Example: leftTimes 3 and
    // timeInterval 30 give leftTimes 2, leftTimeTotal 30 and a 30000 ms timer that ticks every
    // 1000 ms. When leftTimes is already 0, no chance is taken and no timer starts, but the server
    // report and the refresh still run.
    private fun startSpeakCountdown() {
        val controller = getController() ?: return
        val roomInfo = controller.roomInfo ?: return

        if (roomInfo.isAudience == true) {
            val leftTimes = roomInfo.permission?.leftTimes ?: 0
            if (leftTimes > 0) {
                roomInfo.permission?.leftTimes = leftTimes - 1

                val timeInterval = roomInfo.permission?.timeInterval ?: 0
                if (timeInterval > 0) {
                    // Cancels any earlier timer first, so two timers never count down
                    // leftTimeTotal at the same time.
                    countDownTimer?.cancel()

                    leftTimeTotal = timeInterval
                    val timer = object : CountDownTimer(1000L * timeInterval, 1000L) {
                        // Refreshes before it decrements, so the hint shows the current seconds
                        // value. The guest list is reloaded on every tick.
                        override fun onTick(millisUntilFinished: Long) {
                            getController()?.guestListHelper?.refreshGuests()

                            updateState()

                            leftTimeTotal--
                        }

                        // The number of ticks is not tied exactly to timeInterval, so the count is
                        // forced to 0 here instead of relying on the decrements to reach it.
                        override fun onFinish() {
                            leftTimeTotal = 0

                            getController()?.guestListHelper?.refreshGuests()

                            updateState()
                        }
                    }

                    timer.start()
                    countDownTimer = timer
                }
            }

            // Tells the server about the message through RoomApi on the IO scheduler. The response
            // is dropped and errors are swallowed by IgnoreThrowableAction. Nothing is sent when
            // there is no user uid.
            val uid = UserSession.currentUser()?.uid
            if (!uid.isNullOrEmpty()) {
                val roomApi = ApiClient.getInstance().createService(RoomApi::class.java)
                val roomIdRequest = RoomIdRequest()
                roomIdRequest.setRoomId(getController()?.roomId)
                roomApi.sendCrowdMessage(null, uid, roomIdRequest)
                    .subscribeOn(Schedulers.io())
                    .subscribe({ }, IgnoreThrowableAction())
            }

            // Refreshes after leftTimes has been lowered, so the hint and the send button reflect
            // the remaining chances.
            updateState()
        }
    }

    private fun hideTopViews() {
        topView?.visibility = View.GONE
        topView2?.visibility = View.GONE
        topView3?.visibility = View.GONE
        topView4?.visibility = View.GONE
        topView5?.visibility = View.GONE
        topView6?.visibility = View.GONE
        topView7?.visibility = View.GONE
        topView8?.visibility = View.GONE
        topView9?.visibility = View.GONE
        topView10?.visibility = View.GONE
        topView11?.visibility = View.GONE
    }

    private fun hideBottomViews() {
        bottomRaiseView?.visibility = View.GONE
        bottomMicOnView?.visibility = View.GONE
        bottomMicOffView?.visibility = View.GONE
        bottomDownView?.visibility = View.GONE
        bottomOpenView?.visibility = View.GONE
        bottomCloseView?.visibility = View.GONE
        bottomSpeakerOffView?.visibility = View.GONE
        emoji?.visibility = View.GONE
        sticker?.visibility = View.GONE
        image?.visibility = View.GONE
        voice?.visibility = View.GONE
        groupBottomRight?.visibility = View.GONE
        textView?.visibility = View.GONE
    }

    // The keyboard is hidden and focus cleared only while the input group is showing. The emoji
    // panel is hidden in every case.
    private fun hideInputStatus() {
        if (group?.visibility == View.VISIBLE) {
            KeyboardUtils.hideKeyboard(getHostActivity(), inputText)
            inputText?.clearFocus()
            this.group?.visibility = View.GONE
        }

        emojiKeyboardHelper.hideEmojiPanel()
    }

    /**
     * 绑定房间事件
     */
    private fun bindRoomEvents() {
        val controller = getController() ?: return

        // Emoji picks arrive over RxBus. RoomMatchFilter keeps only those tagged with this
        // fragment's hashId, and each one is inserted at the cursor. Both subscriptions are bound
        // to the fragment's lifecycle and registered with the fragment.
        controller.addSubscription(
            controller.bindToLifecycle(RxBus.observe(AppendEmojiEvent::class.java))
                .filter(RoomMatchFilter(controller))
                .subscribe(object : Action1<AppendEmojiEvent> {
                    override fun call(observeData: AppendEmojiEvent) {
                        val emoji = observeData.emoji
                        if (emoji.isNullOrEmpty()) {
                            return
                        }

                        val inputText = getInputText() ?: return
                        insertText(inputText, emoji)
                    }

                }, IgnoreThrowableAction())
        )

        // Any PageEvent only updates the dimming of the speaker-invite icon.
        controller.addSubscription(
            controller.bindToLifecycle(RxBus.observe(PageEvent::class.java))
                .subscribe(object : Action1<PageEvent> {
                    override fun call(t: PageEvent) {
                        refreshSpeakerAlpha()
                    }
                }, IgnoreThrowableAction())
        )
    }

    // For a logged-in user the stored age is checked first. A missing age opens the adult check
    // dialog with true. Otherwise "岁" is removed and the rest is parsed: "16岁" gives 16, which is
    // under 18, so the dialog opens with false; "20岁" gives 20, which shows the board fragment
    // instead.
    private fun reportVideoRoomClick() {
        if (UserSession.isLoggedIn()) {
            val age = UserSession.currentUser()?.currentAge
            if (age.isNullOrEmpty()) {
                GuestApplicationCheckAdultDialog.newInstance(true).show()
            } else if (age.replace("岁", "", false).toInt() < 18) {
                GuestApplicationCheckAdultDialog.newInstance(false).show()
            } else {
                MentorBoardFragment.newInstance().postShowEvent()
            }
        }

        // The analytics event is sent whether or not the user is logged in, and any missing room
        // fields are recorded as null.
        val controller = getController()
        val roomInfo = controller?.roomInfo

        val properties = HashMap<String, Any?>()
        properties["page_type"] = "旁听"
        properties["element_content"] = "预约下一场上麦"
        properties["topic_name"] = roomInfo?.room?.name
        properties["room_id"] = getController()?.roomId
        properties["owner_id"] = roomInfo?.cupid?.userId
        properties["start_time"] = roomInfo?.room?.dateStarted
        properties["content_type"] = roomInfo?.room?.status
        SensorsTracker.trackPageClick("视频房间", properties)
    }

    // Records the raise-hand click under the fragment tracker's page name. Here the room id is
    // taken from roomInfo.cupid, not from the fragment's roomId.
    private fun reportRaiseHand() {
        val controller = getController() ?: return

        val pageName = controller.tracker.pageName
        val roomInfo = controller.roomInfo

        val properties = HashMap<String, Any?>()
        properties["page_type"] = "旁听"
        properties["element_content"] = "举手"
        properties["topic_name"] = roomInfo?.room?.name
        properties["room_id"] = roomInfo?.cupid?.roomId
        properties["owner_id"] = roomInfo?.cupid?.userId
        properties["start_time"] = roomInfo?.room?.dateStarted
        properties["content_type"] = roomInfo?.room?.status
        SensorsTracker.trackPageClick(pageName, properties)
    }

    // Shows the top toolbar for hosts and guests. Exactly one of topView2 or topView3 is visible,
    // depending on whether local audio is muted. The speaker setting has three states: true shows
    // topView5, false shows topView6, and null shows topView7.
    private fun showSpeakTopViews() {
        topView?.visibility = View.VISIBLE

        if (!BlindDateConferenceHelper.localAudioMuted) {
            topView2?.visibility = View.VISIBLE
            topView3?.visibility = View.GONE
            topView4?.visibility = View.GONE
        } else if (BlindDateConferenceHelper.localAudioMuted) {
            topView2?.visibility = View.GONE
            topView3?.visibility = View.VISIBLE
            topView4?.visibility = View.GONE
        }

        if (BlindDateConferenceHelper.isSpeakerphoneEnabled == true) {
            topView5?.visibility = View.VISIBLE
            topView6?.visibility = View.GONE
            topView7?.visibility = View.GONE
        } else if (BlindDateConferenceHelper.isSpeakerphoneEnabled == false) {
            topView5?.visibility = View.GONE
            topView6?.visibility = View.VISIBLE
            topView7?.visibility = View.GONE
        } else {
            topView5?.visibility = View.GONE
            topView6?.visibility = View.GONE
            topView7?.visibility = View.VISIBLE
        }

        topView8?.visibility = View.VISIBLE
        topView9?.visibility = View.GONE
        topView10?.visibility = View.VISIBLE

        // Has to run after topView10 is made visible, because refreshSpeakerAlpha only acts on a
        // visible view.
        refreshSpeakerAlpha()

        topView11?.visibility = View.GONE
    }

    /**
     * 显示发言
     */
    private fun showInputHasPermission() {
        // isInit is true only when the input group was hidden. Showing the group, requesting focus
        // and opening the keyboard happen only then, so repeated updateState calls do not keep
        // popping the keyboard.
        val isInit = group?.visibility == View.GONE
        if (isInit) {
            group?.visibility = View.VISIBLE
            inputText?.visibility = View.VISIBLE
        }

        inputText?.run {
            this.isEnabled = true
            this.hint = "给会聊天的小伙伴biu一下~"
            this.filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(
                    this.resources?.getInteger(R.integer.per_msg_word_limit) ?: 1000
                )
            ) //已经有权限了,就使用默认的最大限制
        }

        if (isInit) {
            inputText?.requestFocus()
            KeyboardUtils.showKeyboard(getHostActivity(), inputText)
        }

        send?.isEnabled = true
        sendText?.isEnabled = true
        // With text present, the send label shows and the clear button hides. With an empty field
        // it is the other way round. The elvis operator binds tighter than the comparison, so this
        // reads as (length ?: 0) > 0.
        close?.visibility = if (inputText?.text?.length ?: 0 > 0) View.GONE else View.VISIBLE
        sendText?.visibility = if (inputText?.text?.length ?: 0 > 0) View.VISIBLE else View.GONE


        // The width change is assigned back to layoutParams because assigning it requests a new
        // layout; only changing the existing object would not.
        linearLayoutInput?.run {
            layoutParams = layoutParams?.apply {
                width = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
    }

    // The audience version of the input box. Input is allowed only when the one-minute wait is
    // over, the user is not muted, chances remain and the local cooldown is at 0. The hint follows
    // that same order. Example: not muted, leftTimes 2, wait over, leftTimeTotal 12 gives
    // "12秒后可继续发言" and a disabled field.
    private fun showInputHasNoPermission() {
        val isInit = group?.visibility == View.GONE
        if (isInit) {
            group?.visibility = View.VISIBLE
            inputText?.visibility = View.VISIBLE
        }

        val roomInfo = getController()?.roomInfo
        val isTimePassedForAudience = roomInfo?.isTimePassedForAudience
        val permission = getController()?.roomInfo?.permission
        val isMuted = permission?.isMuted
        val leftTimes = permission?.leftTimes ?: 0

        var isCanInput = isTimePassedForAudience == true //旁听模式,而且时间已经大于限制
        isCanInput = isCanInput && isMuted == false //不在禁言状态
        isCanInput = isCanInput && leftTimes > 0    //剩余发言次数大于0
        isCanInput = isCanInput && leftTimeTotal == 0   //本地倒计时归零

        val hint = if (isMuted == true) {
            "你已被禁言"
        } else if (leftTimes <= 0) {
            "投喂任意人可增加发言机会，1递爪币1次"
        } else if (isTimePassedForAudience != true) {
            "旁听1分钟后可发言"
        } else if (leftTimeTotal > 0) {
            "${leftTimeTotal}秒后可继续发言"
        } else {
            "你有${leftTimes}次发言机会，发言请友善"
        }

        //设置用户权限等级的字数限制
        val maxCount = permission?.perMsgWordLimit ?: 200

        //直接设置字数限制,方便本地校验字数
        if (isCanInput) {
            inputText?.run {
                this.isEnabled = true
                this.hint = hint
                this.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxCount))
            }

            if (isInit) {
                inputText?.requestFocus()
                KeyboardUtils.showKeyboard(getHostActivity(), inputText)
            }

            send?.isEnabled = true
            sendText?.isEnabled = true
        } else {
            // A disabled field also loses focus and the keyboard, so the keyboard does not stay
            // open over a field that cannot be typed into.
            KeyboardUtils.hideKeyboard(getHostActivity(), inputText)
            inputText?.run {
                this.clearFocus()
                this.isEnabled = false
                this.hint = hint
                this.filters = arrayOf<InputFilter>(
                    InputFilter.LengthFilter(maxCount)
                )
            }

            send?.isEnabled = false
            sendText?.isEnabled = false
        }

        sendText?.visibility = if ((inputText?.text?.length ?: 0) > 0) View.VISIBLE else View.GONE
        // Unlike the host version, the clear button is always hidden here.
        close?.visibility = View.GONE
        linearLayoutInput?.run {
            layoutParams = layoutParams?.apply {
                width = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
    }

    // Dims the speaker-invite icon to 0.4 when the user's time card count is 0 or missing, and
    // shows it at 1.0 when the count is above 0. A hidden icon is left as it is.
    private fun refreshSpeakerAlpha() {
        if (topView10?.visibility == View.VISIBLE) {
            val speakerNum = getController()?.roomInfo?.userCard?.timeCard?.num ?: 0
            topView10?.alpha = if (speakerNum > 0) 1.0f else 0.4f
        }
    }

    fun getInputText(): EditText? {
        return inputText
    }

    // Returns early unless onCreate has already stored the fragment. Every toolbar view reports
    // clicks to onClick. The filter icon instead calls updateState(false), which leaves input mode
    // and brings the toolbars back. The three sub-helpers are set up last, after the views exist.
    fun bindViews() {
        val controller = getController() ?: return

        rootContainer = controller.findView<View>(R.id.constraint_layout_container) as ConstraintLayout?
        topView = controller.findView<View>(R.id.image_view_top_dianmai) as ImageView?
        topView2 = controller.findView<View>(R.id.image_view_top_shangmai_on) as ImageView?
        topView3 = controller.findView<View>(R.id.image_view_top_shangmai_off) as ImageView?
        topView4 = controller.findView<View>(R.id.image_view_top_shangmai_invalid) as ImageView?
        topView5 = controller.findView<View>(R.id.image_view_top_speaker_on) as ImageView?
        topView6 = controller.findView<View>(R.id.image_view_top_speaker_off) as ImageView?
        topView7 = controller.findView<View>(R.id.image_view_top_speaker_invalid) as ImageView?
        topView8 = controller.findView<View>(R.id.image_view_top_share) as ImageView?
        topView9 = controller.findView<View>(R.id.image_view_top_yaoqingshang1) as ImageView?
        topView10 = controller.findView<View>(R.id.image_view_top_yaoqingshang2) as ImageView?
        topView11 = controller.findView<View>(R.id.image_view_top_quxiao) as ImageView?
        topView?.setOnClickListener(this)
        topView2?.setOnClickListener(this)
        topView3?.setOnClickListener(this)
        topView4?.setOnClickListener(this)
        topView5?.setOnClickListener(this)
        topView6?.setOnClickListener(this)
        topView7?.setOnClickListener(this)
        topView8?.setOnClickListener(this)
        topView9?.setOnClickListener(this)
        topView10?.setOnClickListener(this)
        topView11?.setOnClickListener(this)

        bottomRaiseView = controller.findView<View>(R.id.image_view_bottom_dianmai) as ImageView?
        bottomMicOnView = controller.findView<View>(R.id.image_view_bottom_shangmai_on) as ImageView?
        bottomMicOffView = controller.findView<View>(R.id.image_view_bottom_shangmai_off) as ImageView?
        bottomDownView = controller.findView<View>(R.id.image_view_bottom_shangmai_invalid) as ImageView?
        bottomOpenView = controller.findView<View>(R.id.image_view_bottom_speaker_on) as ImageView?
        bottomCloseView = controller.findView<View>(R.id.image_view_bottom_speaker_off) as ImageView?
        bottomSpeakerOffView = controller.findView<View>(R.id.image_view_bottom_speaker_invalid) as ImageView?
        emoji = controller.findView<View>(R.id.image_view_bottom_emoji) as ImageView?
        sticker = controller.findView<View>(R.id.image_view_bottom_sticker) as ImageView?
        image = controller.findView<View>(R.id.image_view_bottom_image) as ImageView?
        voice = controller.findView<View>(R.id.image_view_bottom_voice) as ImageView?
        groupBottomRight = controller.findView<View>(R.id.group_bottom_right) as ConstraintLayout?
        textView = controller.findView<View>(R.id.textView_bottom_shangmaishengqing_text) as TextView?
        bottomRaiseView?.setOnClickListener(this)
        bottomMicOnView?.setOnClickListener(this)
        bottomMicOffView?.setOnClickListener(this)
        bottomDownView?.setOnClickListener(this)
        bottomOpenView?.setOnClickListener(this)
        bottomCloseView?.setOnClickListener(this)
        bottomSpeakerOffView?.setOnClickListener(this)
        emoji?.setOnClickListener(this)
        sticker?.setOnClickListener(this)
        image?.setOnClickListener(this)
        voice?.setOnClickListener(this)
        groupBottomRight?.setOnClickListener(this)
        textView?.setOnClickListener(this)

        val bottomIcon = controller.findView<View>(R.id.imageView_bottom_icon) as ImageView?
        inputText = controller.findView<View>(R.id.editText_bottom_text) as EditText?
        send = controller.findView<View>(R.id.imageView_bottom_send) as ImageView?
        close = controller.findView<View>(R.id.imageView_bottom_clear) as ImageView?
        sendText = controller.findView<View>(R.id.textView_bottom_send) as TextView?
        val textContainer = controller.findView<View>(R.id.constraint_input) as ConstraintLayout?
        filterContainer = controller.findView<View>(R.id.ivFilter) as ImageView?
        group = controller.findView<View>(R.id.group) as Group?
        linearLayoutInput = controller.findView<View>(R.id.ll_bottom_text) as LinearLayout?
        filterContainer?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(getHashId: Int, v: View?) {
                updateState(false)
            }
        })

        //初始化表情键盘
        emojiKeyboardHelper.initView()
        //初始化图片操作
        imageHelper.initViews(true)
        //初始化聊天模块
        chatBarHelper.bindViews(true)
    }

    // Handles the button action, then records the click with SensorsDataAutoTrackHelper.
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        //click操作通用预处理
        if (!ClickDebounce.tryAcquire()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }

        when (v?.id) {
            // The share and emoji buttons call updateState(true), which switches to input mode.
            // The mic and speaker toggles refresh the UI on success and show a toast on failure.
            R.id.image_view_top_dianmai, R.id.image_view_bottom_dianmai -> {
                getController()?.showSpeakPanel()
            }
            R.id.image_view_top_share, R.id.image_view_bottom_emoji -> {
                updateState(true)
            }
            R.id.image_view_top_shangmai_on, R.id.image_view_top_shangmai_off, R.id.image_view_bottom_shangmai_on, R.id.image_view_bottom_shangmai_off -> {
                if (BlindDateConferenceHelper.toggleLocalAudio()) {
                    updateState()
                } else {
                    getController()?.showShortToast("开启或关闭静音失败！")
                }
            }
            R.id.image_view_top_speaker_on, R.id.image_view_top_speaker_off, R.id.image_view_bottom_speaker_on, R.id.image_view_bottom_speaker_off -> {
                if (BlindDateConferenceHelper.toggleSpeakerphone()) {
                    updateState()
                } else {
                    getController()?.showShortToast("开启或关闭扬声器失败！")
                }
            }
            // Raising a hand first needs the one-minute wait, then canSpeak. When both pass, a
            // SeatIndex carrying the fragment hashId is posted (0 when there is no fragment) and
            // the click is reported.
            R.id.group_bottom_right -> {
                val roomInfo = getController()?.roomInfo
                val isTimePassedForAudience = roomInfo?.isTimePassedForAudience
                if (isTimePassedForAudience == true) {
                    if (canSpeak()) {
                        RxBus.post(SeatIndex(getController()?.hashId ?: 0))

                        reportRaiseHand()
                    }
                } else { //刚进房间的时候,要等1分钟
                    getController()?.showShortToast("进入房间1分钟以上，才可举手哦")
                }
            }
            R.id.textView_bottom_shangmaishengqing_text -> {
                reportVideoRoomClick()
            }
            // Posts SeatState with the fragment hashId and true.
            R.id.image_view_top_yaoqingshang2 -> {
                RxBus.post(SeatState(getController()?.hashId ?: 0, true))
            }
        }

        //click操作通用,帮助跟踪点击行为
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    // A lifecycle owner that is not a BlindDateFragment2 gives a reference to null. In that case
    // no helper is attached, and bindRoomEvents returns without subscribing.
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        controller = WeakReference<BlindDateFragment2>(owner as? BlindDateFragment2)

        val controller = getController()
        if (controller != null) {
            stateHelper.attach(controller)

            //初始化表情键盘
            emojiKeyboardHelper.setFragment(controller)

            //初始化图片操作
            imageHelper.bind(controller)

            //初始化聊天模块
            chatBarHelper.bind(controller)
        }

        pendingHide = false

        //绑定房间事件
        bindRoomEvents()
    }

    // Besides dropping the fragment, this cancels the cooldown and resets it to 0, so a later
    // onCreate starts with no cooldown. View references are kept until clearViews is called.
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        if (controller != null) {
            controller!!.clear()
            controller = null
        }

        countDownTimer?.cancel()
        countDownTimer = null
        leftTimeTotal = 0

        emojiKeyboardHelper.unregisterLayoutListener()
    }

    // The same four checks as showInputHasNoPermission, plus a room member list that is not null
    // and fewer than 4 guests on the mic. Example: with 4 guests it returns false even when every
    // other check passes. It decides whether a raised hand goes through and sets the toolbar
    // alpha.
    fun canSpeak(): Boolean {
        val roomInfo = getController()?.roomInfo
        val isTimePassedForAudience = roomInfo?.isTimePassedForAudience
        val permission = roomInfo?.permission
        val isMuted = permission?.isMuted
        val leftTimes = permission?.leftTimes ?: 0

        var canSpeak = isTimePassedForAudience == true //旁听模式,而且时间已经大于限制
        canSpeak = canSpeak && isMuted == false //不在禁言状态
        canSpeak = canSpeak && leftTimes > 0 //发言机会有,就说明可用
        canSpeak = canSpeak && leftTimeTotal == 0   //本地倒计时归零
        canSpeak = canSpeak && roomInfo?.roomMembers != null //房间成员不为空
        canSpeak = canSpeak && (roomInfo?.guestList?.size ?: 0) < 4 //现在麦上的用户小于4

        return canSpeak
    }

    // Called through BlindDateMessageHelper.Callback. It clears the input, posts a Placeholder on
    // RxBus and then runs startSpeakCountdown.
    override fun onFinished() {
        chatBarHelper.clearInput()

        RxBus.post(Placeholder())

        //发言结束以后,往后台发送发言请求,并且开始执行倒计时
        startSpeakCountdown()
    }

    // selectionStart is -1 when the field has no cursor. That case, like a cursor at the very end,
    // falls through to append. Example: "ab" with the cursor at 1 plus "x" gives "axb".
    private fun insertText(editText: EditText, insertText: CharSequence?) {
        val start = editText.selectionStart
        val editable = editText.editableText
        if (start >= 0 && start < editable.length) {
            editable.insert(start, insertText)  // 光标所在位置插值
        } else {
            editable.append(insertText) // 不在文本框内直接append
        }
    }

    /**
     * 更新整体显示状况
     */
    fun updateState(pendingHide: Boolean? = null) {
        //记录隐藏标识
        if (pendingHide != null) {
            this.pendingHide = pendingHide
        }

        //获取房间信息
        val roomInfo = getController()?.roomInfo
        //房间状态
        val status = roomInfo?.room?.status
        //usertype相关
        val isCupid = roomInfo?.isCupid
        val isSpecialGuest = roomInfo?.isSpecialGuest
        val isGuest = roomInfo?.isGuest
        val isAudience = roomInfo?.isAudience
        val permission = roomInfo?.permission
        //是否被禁言
        val isMuted = permission?.isMuted
        //剩余发言次数
        val leftTimes = permission?.leftTimes

        if (status != "started") {                          //房间未开始
            rootContainer?.visibility = View.GONE
            hideTopViews()                                  //上部view总体隐藏
            hideBottomViews()                               //下部view总体隐藏
            hideInputStatus()                               //发言框,键盘隐藏
        } else if (isCupid == true || isSpecialGuest == true || isGuest == true) {
            if (this.pendingHide) {                         //需要完全隐藏,然后放上发言框
                rootContainer?.visibility = View.GONE
                hideTopViews()                              //上部view总体隐藏
                hideBottomViews()                           //下部view总体隐藏
                showInputHasPermission()                    //显示发言框
            } else {                                        //显示上方的房间互动工具栏, 下方的发言框隐藏
                rootContainer?.visibility = View.VISIBLE
                showSpeakTopViews()                         //上部view显示
                hideBottomViews()                           //下部view总体隐藏
                hideInputStatus()                           //发言框,键盘隐藏
            }
        } else if (isAudience == true) {                    //我是旁听
            if (this.pendingHide) {                         //需要完全隐藏,然后放上发言框(可能是有效状态,也可能是无效状态)
                rootContainer?.visibility = View.GONE
                hideTopViews()                              //上部view总体隐藏
                hideBottomViews()                           //下部view总体隐藏
                showInputHasNoPermission()                  //显示发言框
            } else {                                        //显示下方的房间互动工具栏,发言框隐藏
                rootContainer?.visibility = View.VISIBLE
                hideTopViews()                              //上部view全部隐藏
                showSpeakBottomViews(isMuted, leftTimes)    //下部view显示
                hideInputStatus()                           //发言框,键盘隐藏
            }
        }
    }

    // Mic-on and image are set to INVISIBLE rather than GONE, so they keep their layout space. The
    // speaker icons use the same three states as the top toolbar.
    private fun showSpeakBottomViews(isMuted: Boolean?, leftTimes: Int?) {
        bottomRaiseView?.visibility = View.VISIBLE
        bottomMicOnView?.visibility = View.INVISIBLE
        bottomMicOffView?.visibility = View.GONE
        bottomDownView?.visibility = View.GONE
        if (BlindDateConferenceHelper.isSpeakerphoneEnabled == true) {
            bottomOpenView?.visibility = View.VISIBLE
            bottomCloseView?.visibility = View.GONE
            bottomSpeakerOffView?.visibility = View.GONE
        } else if (BlindDateConferenceHelper.isSpeakerphoneEnabled == false) {
            bottomOpenView?.visibility = View.GONE
            bottomCloseView?.visibility = View.VISIBLE
            bottomSpeakerOffView?.visibility = View.GONE
        } else {
            bottomOpenView?.visibility = View.GONE
            bottomCloseView?.visibility = View.GONE
            bottomSpeakerOffView?.visibility = View.VISIBLE
        }

        emoji?.visibility = View.VISIBLE
        sticker?.visibility = View.GONE
        image?.visibility = View.INVISIBLE
        voice?.visibility = View.GONE
        groupBottomRight?.visibility = View.GONE
        // The raise-hand group is hidden here, but its alpha still follows canSpeak: 1.0 when
        // speaking is possible and 0.3 otherwise.
        groupBottomRight?.alpha = if (canSpeak()) 1.0f else 0.3f
        textView?.visibility = View.VISIBLE
    }

    // Posts a Placeholder on every change, whatever the value of isSending.
    override fun onSendStateChanged(isSending: Boolean) {
        RxBus.post(Placeholder())
    }

    // Drops every view reference so this helper no longer holds the view tree. Because every view
    // access uses ?., later updateState calls leave the views alone. Afterwards
    // chatBarHelper.activate() is called.
    fun clearViews() {
        rootContainer = null

        topView = null
        topView2 = null
        topView3 = null
        topView4 = null
        topView5 = null
        topView6 = null
        topView7 = null
        topView8 = null
        topView9 = null
        topView10 = null
        topView11 = null
        bottomRaiseView = null
        bottomMicOnView = null
        bottomMicOffView = null
        bottomDownView = null
        bottomOpenView = null
        bottomCloseView = null
        bottomSpeakerOffView = null
        emoji = null
        sticker = null
        image = null
        voice = null
        groupBottomRight = null
        textView = null
        inputText = null
        send = null
        close = null
        sendText = null
        filterContainer = null
        group = null
        linearLayoutInput = null

        chatBarHelper.activate()
    }

    // Passes an emoji event only when its eventFilter equals the fragment's hashId. It holds a
    // strong reference to the fragment for as long as the subscription it filters is alive.
    class RoomMatchFilter(
        private val controller: BlindDateFragment2
    ) : Func1<AppendEmojiEvent, Boolean> {

        override fun call(observeData: AppendEmojiEvent): Boolean {
            return observeData.eventFilter == controller.hashId
        }
    }
}
