/*
 * Shows a veto bar in a group chat fragment while a moment recording is running, lets other crowd
 * members vote it down, and counts down the remaining veto window. The helper observes the
 * fragment's lifecycle: on create it holds the fragment weakly, listens for chat command messages
 * and subscribes to refresh events on the bus. Both the bus event and a "gk_record_start" command
 * go through refreshVoteBar, which checks the room and conference, fetches the vote info and
 * starts the countdown. Tapping the bar confirms and posts the veto, and a "gk_record_refused"
 * command hides the bar. On destroy the listener is removed and the timer cancelled.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.chat.listener.LoggingMessageListener
import com.dorveria.handshake.conference.state.ConferenceState
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.DurationUtils
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.text.Toaster
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.feature.maskedball.model.event.RefreshVoteBarEvent
import com.dorveria.handshake.feature.moment.database.realm.conference.MomentRecordUtils
import com.dorveria.handshake.network5.RetrofitClient
import com.dorveria.handshake.network.api2.RecordMomentApi
import com.dorveria.handshake.model5.OkResponse
import com.dorveria.handshake.model5.RecordRequest
import com.dorveria.handshake.model5.TokenInfo
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import rx.Observable
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.HashMap

class GroupChatVoteDownBarHelper : LifecycleObserver {

    /**
     * Weak so the helper does not keep the fragment alive; every access goes through the fragment
     * getter and tolerates null.
     */
    private var fragmentRef: WeakReference<GroupChatDetailFragment?>? = null
    private var voteBar: ConstraintLayout? = null
    private var countdownView: TextView? = null
    /**
     * At most one countdown runs at a time; each new start or hide cancels the previous one first.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * The recording user's id, taken from the latest vote info; used for the self-veto check, the
     * veto request and analytics.
     */
    private var friendId: String? = null
    /**
     * Conference state captured by the last refreshVoteBar call; only its shareUrl is read later,
     * for analytics.
     */
    private var moment: ConferenceState? = null

    /**
     * Kept in a field so onDestroy removes the very instance that was added.
     */
    private var messageListener: EMMessageListener? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // An owner that is not a GroupChatDetailFragment leaves the reference empty, so the
        // listener is still registered but every fragment-dependent step does nothing.
        fragmentRef = WeakReference(owner as? GroupChatDetailFragment)

        registerMessageListener()
        fragment?.let {
            subscribeVoteEvents(it)
        }
    }

    /**
     * Chat command messages may arrive off the main thread, so handling is posted to the
     * fragment's activity UI thread and the fragment is read again there, since it may have gone
     * meanwhile.
     */
    private fun registerMessageListener() {
        messageListener = object : LoggingMessageListener("GroupChatVoteBarHelper") {
            override fun onCmdMessageReceived(messages: MutableList<EMMessage>?) {
                super.onCmdMessageReceived(messages)

                fragment?.activity?.runOnUiThread {
                    fragment?.let {
                        handleCmdMessages(it, messages)
                    }
                }
            }
        }
        EMClient.getInstance().chatManager().addMessageListener(messageListener)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Without this the chat manager would keep calling a listener that holds this helper after
        // the fragment is destroyed.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener)
        countDownTimer?.cancel()
        countDownTimer = null
    }


    private val fragment: GroupChatDetailFragment? get() = fragmentRef?.get()

    /**
     * Reads the room state at the moment of the call, so any missing part of the chain is sent as
     * a null value rather than skipped.
     */
    private fun trackRefuseMoment() {
        val builder = SensorsAnalytics.getInstance()
        builder.track2("refuseMoment", HashMap<String, Any?>().apply {
            put("topic_id", fragment?.roomState?.roomDetail?.topic?.id)
            put("topic_name", fragment?.roomState?.roomDetail?.topic?.name)
            put("template_type", fragment?.roomState?.roomDetail?.topic?.templateType)
            put("owner_id", fragment?.roomState?.adminUserId)
            put("topic_sort", fragment?.roomState?.roomDetail?.topic?.crowdType)
            put("chat_duration", DurationUtils.toMinutes(fragment?.roomState?.roomDetail?.topic?.duration))
            put("start_time", fragment?.roomState?.roomDetail?.topic?.dateStarted)
            put("moment_id", moment?.shareUrl)
            put("room_id", fragment?.roomState?.roomDetail?.room?.id)
            put("friend_id", friendId)
        })
    }

    /**
     * Must be called after onCreate has set the fragment and after the fragment's views exist;
     * otherwise the views stay null and the click handler is never attached.
     */
    fun bindViews() {
        fragment?.apply {
            voteBar = findView(R.id.vote_bar) as ConstraintLayout?
            findView(R.id.vote_down_title) as TextView?
            countdownView = findView(R.id.countdown_view) as TextView?
        }
        voteBar?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, v: View?) {
                // A user cannot veto their own recording; they get a short toast instead.
                if (UserSession.isCurrentAccount(friendId)) {
                    Toaster.showShort("不能否决自己的录制")
                } else {
                    BuilderDialogFragment.Builder().run {
                        setTitle("取消录制后，这段精彩瞬间将无法被录制，确定要取消吗？  ")
                        setSubtitle("再想想")
                        setConfirmText("取消录制")
                        build()
                    }.bindCancelButton().subscribe(Action1 {
                        // Only a false emission from the dialog sends the veto and records the
                        // analytics event; errors from the dialog stream are ignored.
                        if (it == false) {
                            fragment?.also { sendVoteDownRequest(it, friendId) }
                            trackRefuseMoment()
                        }
                    }, IgnoreThrowableAction())
                }
            }
        })
    }

    private fun subscribeVoteEvents(fragment: GroupChatDetailFragment) {
        RefreshVoteBarEvent()
        // Bound to the fragment lifecycle, so refresh events stop once the fragment ends; the room
        // id is read fresh on each event.
        fragment.addSubscription(fragment.bindToLifecycle(RxBus.observe(RefreshVoteBarEvent::class.java))
                .subscribe(Action1 {
                    this.fragment?.let {
                        refreshVoteBar(it, this.fragment?.roomState?.roomDetail?.room?.id)
                    }
                }, IgnoreThrowableAction()))
    }

    /**
     * Runs the request on the IO scheduler; the first argument to the API is passed as null.
     */
    private fun fetchVoteInfo(chatId: String?): Observable<TokenInfo> {
        return RetrofitClient.getInstance()
                .createService(RecordMomentApi::class.java)
                .getRecordMoments(null, chatId)
                .subscribeOn(Schedulers.io())
    }

    /**
     * The veto request names both the room and the recording user.
     */
    private fun postVoteDown(roomId: String?, friendId: String?): Observable<OkResponse> {
        val para = RecordRequest().apply {
            this.setRecordUserId(friendId)
            this.setRoomId(roomId)
        }
        return RetrofitClient.getInstance()
                .createService(RecordMomentApi::class.java)
                .deleteRecordMoment(null, para)
                .subscribeOn(Schedulers.io())
    }

    private fun startCountDown(tokenInfo: TokenInfo) {
        friendId = tokenInfo.userId
        countDownTimer?.cancel()
        // Expects a non-null ttl in seconds; a ttl of 30 gives a 30 000 ms timer ticking each
        // second.
        countDownTimer = object : CountDownTimer(tokenInfo.ttl!! * 1000L, 1000) {
            override fun onFinish() {
                voteBar?.visibility = View.GONE
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 29 999 ms left shows as 29.
                countdownView?.text = "${millisUntilFinished/1000}"
            }
        }
        countDownTimer?.start()
    }

    private fun refreshVoteBar(fragment: GroupChatDetailFragment, roomId: String?) {
        moment = ConferenceHelper.getConferenceState()
        // The bar is hidden and the timer dropped if the room id is empty, the user is not known
        // to be a non-crowd member (true or null), there is no conference state, or the
        // conference's topic or chat id differs from the fragment's.
        if (roomId.isNullOrEmpty() || fragment.roomState?.isCrowdMember != false || moment == null || (moment?.topicId != this@GroupChatVoteDownBarHelper.fragment?.topicId || moment?.chatId != this@GroupChatVoteDownBarHelper.fragment?.chatId)) {
            voteBar?.visibility = View.GONE
            countDownTimer?.cancel()
            countDownTimer = null
            return
        }
        fragment.addSubscription(fragment.bindToLifecycle(fetchVoteInfo(roomId))
                .subscribe(Action1 {
                    // A positive ttl means a veto window is open: show the bar, start the
                    // countdown and block recording another moment; otherwise recording is allowed
                    // again and the bar's visibility is left as it is.
                    if (it.ttl!! > 0) {
                        voteBar?.visibility = View.VISIBLE
                        startCountDown(it)
                        this.fragment?.roomState?.enableRecordMoment = false
                        this.fragment?.bottomBarHelper?.refreshBottomBar()
                    } else {
                        this.fragment?.roomState?.enableRecordMoment = true
                        this.fragment?.bottomBarHelper?.refreshBottomBar()
                    }
                }, HttpErrorToastHandler(fragment)))

    }

    private fun sendVoteDownRequest(fragment: GroupChatDetailFragment, friendId: String?) {
        // Uses the room id from the fragment's current state, not a stored one; the success result
        // is ignored and errors show a toast.
        fragment.addSubscription(fragment.bindToLifecycle(postVoteDown(this.fragment?.roomState?.roomDetail?.room?.id, friendId))
                .subscribe(Action1 {
                }, HttpErrorToastHandler(fragment)))
    }

    private fun handleCmdMessages(fragment: GroupChatDetailFragment, messages: List<EMMessage?>?) {
        messages?.forEach {
            // Messages for other chats are skipped; return@forEach moves on to the next message.
            if (it?.to != fragment.chatId)
                return@forEach
            // Messages without the op attribute, or with an unknown op, are ignored.
            it?.getStringAttribute("gk_conference_op", null)?.run {
                when (this) {
                    "gk_record_refused" -> {
                        voteBar?.visibility = View.GONE
                        countDownTimer?.cancel()
                        countDownTimer = null
                    }
                    "gk_record_end" -> {
                        // Only the user named in gk_from_user_id gets the end toast; a missing id
                        // falls back to an empty string.
                        if (UserSession.isCurrentAccount(it?.getStringAttribute("gk_from_user_id", ""))) {
                            fragment.showLongToast(fragment.getString(R.string.text_record_end_toast))
                            // The moment recorded in this conference stood its vote: it is kept.
                            ConferenceHelper.getConferenceState()?.shareUrl?.let { momentId ->
                                MomentRecordUtils.agreeRecord(momentId).subscribeOn(Schedulers.io())
                                        .subscribe(Action1 { }, IgnoreThrowableAction())
                            }
                        }
                    }
                    "gk_record_start" -> {
                        // A start command runs the same check-and-fetch path as a refresh event,
                        // with the current fragment and room id.
                        this@GroupChatVoteDownBarHelper.fragment?.let { currentFragment ->
                            refreshVoteBar(currentFragment, this@GroupChatVoteDownBarHelper.fragment?.roomState?.roomDetail?.room?.id)
                        }
                    }
                }
            }
        }
    }
}
