/*
 * Drives the bottom bar, top labels and message input of the group chat room screen: it looks up
 * the room page's views, wires their click handlers, and on each refresh decides what is shown
 * from the fragment's room state and the current conference. The ON_CREATE lifecycle callback
 * stores a weak reference to the GroupChatDetailFragment; bindViews must run after it, and
 * releaseViews drops the view references. Refreshes go through setInputEnabled or
 * refreshBottomBar, which send crowd members to updateLocalSpeakState and everyone else to
 * updateBottomBarState, then start or stop the hang-up countdown in clearViews. Taps call
 * ConferenceHelper for audio, speakerphone and leaving, post RxBus events, start the record
 * request and log clicks through SensorsTracker. Between calls it keeps the inputEnabled flag and
 * the running countdown timer alongside the view references.
 */
package com.dorveria.handshake.feature.groupchat.view.helper

import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.airbnb.lottie.LottieAnimationView
import com.dorveria.handshake.R
import com.dorveria.handshake.network5.RetrofitClient
import com.dorveria.handshake.model5.RoomRequest
import com.dorveria.handshake.network.api2.RecordMomentApi
import com.dorveria.handshake.analytics.DurationUtils
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.analytics.TopicJoinTracker
import com.dorveria.handshake.groupchat.model.ChatRow
import com.dorveria.handshake.groupchat.model.Index
import com.dorveria.handshake.groupchat.model.LeaveRoomEvent
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.feature.moment.view.dialogfragment.FirstRecordMomentGuideDialog
import com.dorveria.handshake.feature.moment.view.dialogfragment.NotVipRecordMomentLimitGuideDialog
import com.dorveria.handshake.feature.popup.view.helper.ToolbarAnimationHelper
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import rx.functions.Action1
import java.lang.ref.WeakReference
import java.util.HashMap
import rx.schedulers.Schedulers

/**
 * Registered as a lifecycle observer on the room fragment, so onCreate runs when that fragment is
 * created; the rest of the methods are called by the room page, by the record callbacks and by the
 * click handlers wired in bindViews.
 */
class GroupChatBottomBarHelper : LifecycleObserver {
    /**
     * Owns a second set of toolbar views; it gets the fragment in onCreate, binds and unbinds
     * alongside this helper, and is toggled by the input TextWatcher whenever the typed text
     * becomes empty or non-empty.
     */
    private val popupHelper = ToolbarAnimationHelper()
    /**
     * Weak, so the helper does not keep the fragment reachable; get() returns null once it is
     * collected, which is why each method rereads it and returns early or takes the null branch.
     */
    private var fragmentRef: WeakReference<GroupChatDetailFragment>? = null

    /**
     * Read-only view of the weak reference for other classes in the module, such as the record
     * callbacks; null when onCreate has not run, the owner was not a GroupChatDetailFragment, or
     * the fragment is gone.
     */
    internal val fragment: GroupChatDetailFragment?
        get() = fragmentRef?.get()


    /**
     * Two pairs of panels that open and close together: topBarPanel with emojiPanel under
     * sideToggleButton, and secondaryPanel with primaryPanel under expandButton; opening one pair
     * closes the other.
     */
    private var topBarPanel: ConstraintLayout? = null
    private var emojiPanel: ConstraintLayout? = null
    private var secondaryPanel: ConstraintLayout? = null
    private var primaryPanel: ConstraintLayout? = null

    /**
     * View references filled by bindViews and cleared by releaseViews; being nullable, every
     * access uses ?. so a call made before binding or after release changes nothing on screen.
     */
    private var sideToggleButton: ImageView? = null
    private var expandButton: ImageView? = null
    private var settingsButton: ImageView? = null
    private var waveAnimation: LottieAnimationView? = null
    private var exitButton: ImageView? = null
    private var leaveButton: ImageView? = null
    private var addTimeButton: ImageView? = null
    private var pauseButton: ImageView? = null
    private var recordButton: ImageView? = null
    private var stopRecordButton: ImageView? = null
    private var muteButton: ImageView? = null
    private var unmuteButton: ImageView? = null
    private var lockButton: ImageView? = null
    private var speakerButton: ImageView? = null
    private var speakerDisabledButton: ImageView? = null
    private var speakerOnIcon: ImageView? = null
    private var speakerOffIcon: ImageView? = null
    private var cameraButton: ImageView? = null
    private var voiceLockIcon: ImageView? = null
    private var feedHintIcon: ImageView? = null
    private var micIcon: ImageView? = null
    private var micOnIcon: ImageView? = null
    private var micOffIcon: ImageView? = null
    private var raiseHandButton: ImageView? = null
    private var handDownIcon: ImageView? = null
    private var audibleSpeakLabel: TextView? = null
    private var nonAudibleSpeakLabel: TextView? = null
    private var speakCountdownLabel: TextView? = null
    private var speakWaitLabel: TextView? = null
    private var countdownLabel: TextView? = null
    private var endTalkLabel: TextView? = null
    private var handRaiseIcon: ImageView? = null
    private var recordIcon: ImageView? = null
    private var moreIcon: ImageView? = null

    // input controls
    private var inputField: EditText? = null
    private var emojiButton: ImageView? = null
    private var keyboardCloseButton: ImageView? = null
    private var sendButton: TextView? = null
    private var closeInputIcon: ImageView? = null
    /**
     * A ConstraintLayout Group, so setting its visibility shows or hides every view it references
     * at once; its GONE state is what the input methods test to decide whether the input is being
     * opened for the first time.
     */
    private var inputGroup: Group? = null

    /**
     * Shown only in the not-in-this-conference branch of updateSpeakState and only while the
     * current user has a positive hang-up duration (see hasCountdown).
     */
    private var guestPanel: ConstraintLayout? = null
    /**
     * The running hang-up countdown; it carries the user, start and duration it was built from so
     * clearViews can tell whether a refresh needs a new timer or can leave the running one alone.
     */
    private var countDownTimer: ChatCountDownTimer? = null
    /**
     * Set by setInputEnabled and passed to both refresh paths as their first argument; reset to
     * false in onCreate.
     */
    private var inputEnabled: Boolean = false

    fun getInputField(): EditText? {
        return this.inputField
    }

    fun isInputEnabled(): Boolean {
        return this.inputEnabled
    }

    /**
     * Stores the flag, redraws the bar through the path that matches the member type, then
     * refreshes the hang-up countdown; refreshBottomBar does the same without changing the flag.
     */
    fun setInputEnabled(enabled: Boolean) {
        this.inputEnabled = enabled
        // crowdMemberValue selects the layout family: crowd members get the label and input layout
        // of updateLocalSpeakState, others the button layout of updateBottomBarState. A missing
        // fragment gives null, which is not true, so it falls to updateBottomBarState.
        if (this.fragmentRef?.get()?.crowdMemberValue == true) {
            this.updateLocalSpeakState(this.inputEnabled)
        } else {
            this.updateBottomBarState(this.inputEnabled)
        }
        // Run after the layout pass so the countdown label it writes is already in its final shown
        // or hidden state.
        this.clearViews()
    }

    /**
     * Dims the add-time button when the user holds no time cards, but only for the room whose
     * conference is live and only when the button is on screen.
     */
    fun updateAddTimeAlpha() {
        val conference = ConferenceHelper.currentConference() ?: return
        val fragment = this.fragmentRef?.get() ?: return
        // Both topicId and chatId must match; a conference for another topic or chat leaves the
        // alpha as it is.
        if (conference.topicId == fragment.topicId && conference.chatId == fragment.chatId) {
            val fragment1 = this.fragmentRef?.get() ?: return
            // Crowd members never get this alpha change, and a hidden button is not touched.
            if (!fragment1.crowdMemberValue && this.addTimeButton?.visibility == View.VISIBLE) {
                val timeRemaining = this.fragmentRef?.get()?.roomState?.userCard?.timeCard?.num ?: 0
                // Example: timeCard.num of 3 gives full opacity 1.0; a num of 0, or a missing card
                // read as 0, gives 0.4.
                this.addTimeButton?.alpha = if (timeRemaining > 0) 1.0f else 0.4f
            }
        }
    }

    /**
     * Picks which speaker control shows from the RTC engine's speakerphone state; a null engine
     * counts as speakerphone off.
     */
    fun refreshSpeakerButtons() {
        // Crowd members use the top-row speakerOnIcon and speakerOffIcon, so the bottom speaker
        // and camera buttons are hidden for them.
        if (this.fragmentRef?.get()?.crowdMemberValue == true) {
            this.speakerDisabledButton?.visibility = View.GONE
            this.speakerButton?.visibility = View.GONE
            this.cameraButton?.visibility = View.GONE
            val rtcEngine = ConferenceHelper.rtcEngine()
            if (rtcEngine?.isSpeakerphoneEnabled == true) {
                this.speakerOnIcon?.visibility = View.VISIBLE
                this.speakerOffIcon?.visibility = View.GONE
            } else {
                this.speakerOnIcon?.visibility = View.GONE
                this.speakerOffIcon?.visibility = View.VISIBLE
            }
            this.recordIcon?.visibility = View.GONE
        } else {
            // Non-members show speakerDisabledButton while the speakerphone is on and
            // speakerButton while it is off; the top-row icons are hidden.
            val rtcEngine = ConferenceHelper.rtcEngine()
            if (rtcEngine?.isSpeakerphoneEnabled == true) {
                this.speakerDisabledButton?.visibility = View.VISIBLE
                this.speakerButton?.visibility = View.GONE
            } else {
                this.speakerDisabledButton?.visibility = View.GONE
                this.speakerButton?.visibility = View.VISIBLE
            }
            this.cameraButton?.visibility = View.GONE
            this.speakerOnIcon?.visibility = View.GONE
            this.speakerOffIcon?.visibility = View.GONE
            this.recordIcon?.visibility = View.GONE
        }
        // Needed after the swap because updateMicIcon reads speakerDisabledButton's visibility to
        // choose the expand button's image.
        this.updateMicIcon()
    }

    /**
     * Redraws with the current inputEnabled flag; identical to setInputEnabled except that the
     * flag is left unchanged.
     */
    fun refreshBottomBar() {
        if (this.fragmentRef?.get()?.crowdMemberValue == true) {
            this.updateLocalSpeakState(this.inputEnabled)
        } else {
            this.updateBottomBarState(this.inputEnabled)
        }
        this.clearViews()
    }

    // The room page calls these under their short names.
    fun refresh() = refreshBottomBar()

    /**
     * bindViews reads the fragment reference, so this must be called after onCreate has run;
     * called earlier, no view is found and no listener is attached.
     */
    fun init() = bindViews()

    /**
     * Drops the view references so views of a destroyed layout are not kept; bind again with init
     * before the next refresh.
     */
    fun release() = releaseViews()

    fun getEditText(): EditText? = getInputField()

    fun isInputting(): Boolean = isInputEnabled()

    /**
     * Runs the grab-seat action of the speak label on show, as a tap on it would.
     */
    fun performAction() = handleGrabSeat(
            if (audibleSpeakLabel?.visibility == View.VISIBLE) audibleSpeakLabel else nonAudibleSpeakLabel)

    /**
     * Lifecycle callback for ON_CREATE; the owner is cast softly, so any owner that is not a
     * GroupChatDetailFragment leaves a reference that yields null and turns most methods into
     * no-ops.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(fragment: LifecycleOwner) {

        this.fragmentRef = WeakReference(fragment as? GroupChatDetailFragment)
        // The toolbar helper takes the fragment as a BaseFragment; a null here comes from the same
        // soft cast.
        this.popupHelper.setFragment(fragment as? BaseFragment)
        // Starts each new fragment in the not-inputting state, before any refresh reads the flag.
        this.inputEnabled = false
    }

    /**
     * Looks up every view from the fragment's layout and attaches the click handlers; the handlers
     * read the fragment and room state at tap time, not at binding time.
     */
    fun bindViews() {
        val fragment = this.fragmentRef?.get()
        // When the fragment is gone the finds are skipped; the fields keep whatever they held, and
        // the listener calls below operate on those values.
        if (fragment != null) {
            this.micIcon = fragment.findView(R.id.mic_icon) as ImageView?
            this.topBarPanel = fragment.findView(R.id.panel_top_bar) as ConstraintLayout?
            this.emojiPanel = fragment.findView(R.id.panel_emoji) as ConstraintLayout?
            this.secondaryPanel = fragment.findView(R.id.panel_secondary) as ConstraintLayout?
            this.primaryPanel = fragment.findView(R.id.panel_primary) as ConstraintLayout?
            this.micOnIcon = fragment.findView(R.id.mic_on_icon) as ImageView?
            this.raiseHandButton = fragment.findView(R.id.raise_hand_button) as ImageView?
            this.micOffIcon = fragment.findView(R.id.mic_off_icon) as ImageView?
            this.handDownIcon = fragment.findView(R.id.hand_down_icon) as ImageView?
            this.exitButton = fragment.findView(R.id.exit_button) as ImageView?
            this.leaveButton = fragment.findView(R.id.leave_button) as ImageView?
            this.waveAnimation = fragment.findView(R.id.wave_animation) as LottieAnimationView?
            this.settingsButton = fragment.findView(R.id.settings_button) as ImageView?
            this.sideToggleButton = fragment.findView(R.id.emoji_toggle_button) as ImageView?
            this.expandButton = fragment.findView(R.id.expand_button) as ImageView?
            this.recordButton = fragment.findView(R.id.record_button) as ImageView?
            this.stopRecordButton = fragment.findView(R.id.stop_record_button) as ImageView?
            this.addTimeButton = fragment.findView(R.id.add_time_button) as ImageView?
            this.pauseButton = fragment.findView(R.id.pause_button) as ImageView?
            this.muteButton = fragment.findView(R.id.mute_button) as ImageView?
            this.unmuteButton = fragment.findView(R.id.unmute_button) as ImageView?
            this.lockButton = fragment.findView(R.id.lock_button) as ImageView?
            this.speakerButton = fragment.findView(R.id.speaker_button) as ImageView?
            this.speakerDisabledButton = fragment.findView(R.id.speaker_disabled_button) as ImageView?
            this.cameraButton = fragment.findView(R.id.camera_button) as ImageView?
            this.voiceLockIcon = fragment.findView(R.id.voice_lock_icon) as ImageView?
            this.feedHintIcon = fragment.findView(R.id.feed_hint_icon) as ImageView?
            this.audibleSpeakLabel = fragment.findView(R.id.audible_speak_label) as TextView?
            this.nonAudibleSpeakLabel = fragment.findView(R.id.non_audible_speak_label) as TextView?
            this.speakCountdownLabel = fragment.findView(R.id.speak_countdown_label) as TextView?
            this.speakWaitLabel = fragment.findView(R.id.speak_wait_label) as TextView?
            this.endTalkLabel = fragment.findView(R.id.end_talk_label) as TextView?
            this.handRaiseIcon = fragment.findView(R.id.hand_raise_icon) as ImageView?
            this.speakerOffIcon = fragment.findView(R.id.speaker_off_icon) as ImageView?
            this.speakerOnIcon = fragment.findView(R.id.speaker_on_icon) as ImageView?
            this.recordIcon = fragment.findView(R.id.record_icon) as ImageView?
            this.moreIcon = fragment.findView(R.id.more_icon) as ImageView?
            val quickReplyButton = fragment.findView(R.id.quick_reply_button) as ImageView?
            this.inputField = fragment.findView(R.id.message_input) as EditText?
            this.emojiButton = fragment.findView(R.id.emoji_button) as ImageView?
            this.keyboardCloseButton = fragment.findView(R.id.keyboard_close_button) as ImageView?
            this.sendButton = fragment.findView(R.id.send_button) as TextView?
            val inputBar = fragment.findView(R.id.input_bar) as ConstraintLayout?
            this.closeInputIcon = fragment.findView(R.id.close_input_icon) as ImageView?
            this.inputGroup = fragment.findView(R.id.input_group) as Group?
            this.guestPanel = fragment.findView(R.id.panel_guest) as ConstraintLayout?
            this.countdownLabel = fragment.findView(R.id.countdown_label) as TextView?
        }

        // Opens the exit confirmation with the room's group, room, member count, topic name and
        // start time, then logs the click with the topic, room, start time and duration in
        // minutes.
        this.exitButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                val fragment = this@GroupChatBottomBarHelper.fragmentRef?.get()
                if (fragment != null) {
                    val groupId = fragment.getApplicationId()
                    val roomId = fragment.roomState?.roomDetail?.room?.id
                    val memberCount = fragment.roomState?.roomDetail?.members?.size
                    val topicName = fragment.roomState?.roomDetail?.topic?.name
                    val startTime = fragment.roomState?.roomDetail?.topic?.dateStarted
                    // All the room-derived arguments may be null when roomState or roomDetail is
                    // not loaded; they are passed on as they are.
                    GroupChatExitHelper.showExitConfirm(fragment, groupId, roomId, memberCount, topicName, startTime)
                    // Analytics properties built per tap; each lookup tolerates missing room data
                    // and stores null for it.
                    val properties = HashMap<String, Any?>()
                    properties.put("page_type", "聊天界面_房间")
                    properties.put("element_content", "退出")
                    properties.put("topic_id", fragment.roomState?.roomDetail?.topic?.id)
                    properties.put("topic_name", fragment.roomState?.roomDetail?.topic?.name)
                    properties.put("topic_sort", fragment.roomState?.roomDetail?.topic?.crowdType)
                    properties.put("room_id", fragment.roomState?.roomDetail?.room?.id)
                    properties.put("start_time", fragment.roomState?.roomDetail?.topic?.dateStarted)
                    properties.put("chat_duration", DurationUtils.toMinutes(fragment.roomState?.roomDetail?.topic?.duration))
                    SensorsTracker.trackPageClick("聊天界面", properties)
                }
            }
        })
        // Same as the exit handler, except showExitConfirm is called with an extra true argument.
        this.leaveButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                val fragment = this@GroupChatBottomBarHelper.fragmentRef?.get()
                if (fragment != null) {
                    val groupId = fragment.getApplicationId()
                    val roomId = fragment.roomState?.roomDetail?.room?.id
                    val memberCount = fragment.roomState?.roomDetail?.members?.size
                    val topicName = fragment.roomState?.roomDetail?.topic?.name
                    val startTime = fragment.roomState?.roomDetail?.topic?.dateStarted
                    GroupChatExitHelper.showExitConfirm(fragment, groupId, roomId, memberCount, topicName, startTime, true)
                    val properties = HashMap<String, Any?>()
                    properties.put("page_type", "聊天界面_房间")
                    properties.put("element_content", "退出")
                    properties.put("topic_id", fragment.roomState?.roomDetail?.topic?.id)
                    properties.put("topic_name", fragment.roomState?.roomDetail?.topic?.name)
                    properties.put("topic_sort", fragment.roomState?.roomDetail?.topic?.crowdType)
                    properties.put("room_id", fragment.roomState?.roomDetail?.room?.id)
                    properties.put("start_time", fragment.roomState?.roomDetail?.topic?.dateStarted)
                    properties.put("chat_duration", DurationUtils.toMinutes(fragment.roomState?.roomDetail?.topic?.duration))
                    SensorsTracker.trackPageClick("聊天界面", properties)
                }
            }
        })
        // Calls the fragment's joinConference with false as the first argument and the fragment's
        // topic, application, room and chat ids.
        this.settingsButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                val fragment = this@GroupChatBottomBarHelper.fragmentRef?.get()
                if (fragment != null) {
                    fragment.joinConference(false, fragment.topicId, fragment.getApplicationId(), fragment.roomId, fragment.chatId)
                }
            }
        })
        // Toggles the topBarPanel and emojiPanel pair; opening it closes the secondary and primary
        // pair, and the side icon is redrawn to match the new state.
        this.sideToggleButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                if (this@GroupChatBottomBarHelper.emojiPanel?.visibility == View.VISIBLE) {
                    this@GroupChatBottomBarHelper.topBarPanel?.visibility = View.GONE
                    this@GroupChatBottomBarHelper.emojiPanel?.visibility = View.GONE
                } else {
                    this@GroupChatBottomBarHelper.topBarPanel?.visibility = View.VISIBLE
                    this@GroupChatBottomBarHelper.emojiPanel?.visibility = View.VISIBLE
                    // hideEmojiPanels hides secondaryPanel and primaryPanel, so the two panel
                    // pairs are never open together after this tap.
                    this@GroupChatBottomBarHelper.hideEmojiPanels()
                }
                this@GroupChatBottomBarHelper.updateSideIcon()
            }
        })
        // Tapping inside the top and emoji panels closes that same pair through hidePrimaryPanels.
        this.emojiPanel?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                this@GroupChatBottomBarHelper.hidePrimaryPanels()
            }
        })
        this.topBarPanel?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                this@GroupChatBottomBarHelper.hidePrimaryPanels()
            }
        })
        // Toggles the secondaryPanel and primaryPanel pair, mirroring the side toggle: opening it
        // closes the top and emoji pair.
        this.expandButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                if (this@GroupChatBottomBarHelper.primaryPanel?.visibility == View.VISIBLE) {
                    this@GroupChatBottomBarHelper.secondaryPanel?.visibility = View.GONE
                    this@GroupChatBottomBarHelper.primaryPanel?.visibility = View.GONE
                } else {
                    this@GroupChatBottomBarHelper.secondaryPanel?.visibility = View.VISIBLE
                    this@GroupChatBottomBarHelper.primaryPanel?.visibility = View.VISIBLE
                    // hidePrimaryPanels hides topBarPanel and emojiPanel, keeping the pairs
                    // exclusive.
                    this@GroupChatBottomBarHelper.hidePrimaryPanels()
                }
                // The expand button's image depends on whether primaryPanel is visible, so it is
                // recomputed after each toggle.
                this@GroupChatBottomBarHelper.updateMicIcon()
            }
        })
        // Tapping inside either the secondary or the primary panel closes that pair through
        // hideEmojiPanels.
        this.secondaryPanel?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                this@GroupChatBottomBarHelper.hideEmojiPanels()
            }
        })
        this.primaryPanel?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                this@GroupChatBottomBarHelper.hideEmojiPanels()
            }
        })
        // Both mute and unmute buttons toggle the same audio state through ConferenceHelper;
        // refreshCameraButtons then shows whichever button now matches it.
        this.muteButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                this@GroupChatBottomBarHelper.onCameraToggled()
            }
        })
        this.unmuteButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                this@GroupChatBottomBarHelper.onCameraToggled()
            }
        })
        // Both speaker buttons toggle the speakerphone; refreshSpeakerButtons then swaps the
        // visible button.
        this.speakerButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                this@GroupChatBottomBarHelper.onSpeakerToggled()
            }
        })
        this.speakerDisabledButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                this@GroupChatBottomBarHelper.onSpeakerToggled()
            }
        })
        // Logs a closeVoiceChat topic event with the room's topic, invite and crowd data plus how
        // long the listen timer has run, then leaves the conference.
        this.voiceLockIcon?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                this@GroupChatBottomBarHelper.fragmentRef?.get()?.let { fragment ->
                    val topicId = fragment.topicId
                    val topicName = fragment.roomState?.roomDetail?.topic?.name
                    val startTime = fragment.roomState?.roomDetail?.topic?.dateStarted
                    // A missing listen timer is logged as 0.
                    val duration = ConferenceHelper.listenTimer()?.elapsed ?: 0L
                    val roomId = fragment.roomState?.roomDetail?.room?.id
                    val expectedDuration = fragment.roomState?.roomDetail?.topic?.duration
                    val crowdType = fragment.roomState?.crowdMembers?.room?.crowdType
                    val friendId = fragment.roomState?.applicationDetail?.friendId
                    val inviterId = fragment.roomState?.applicationDetail?.inviterId
                    val inviteSource = fragment.roomState?.applicationDetail?.inviteSource
                    TopicJoinTracker.trackTopicEvent("closeVoiceChat", topicId, topicName, startTime, null, duration, roomId, expectedDuration, crowdType, null, friendId, inviterId, inviteSource)
                    // The event is logged before leaving so the listen timer is read while the
                    // conference is still current.
                    ConferenceHelper.leaveConference(true)
                }
            }
        })
        // Both the mic-on icon and the raise-hand button close the open panels and then switch
        // into the input state.
        this.micOnIcon?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                this@GroupChatBottomBarHelper.resetPanels()
                this@GroupChatBottomBarHelper.setInputEnabled(true)
            }
        })
        this.raiseHandButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                this@GroupChatBottomBarHelper.resetPanels()
                this@GroupChatBottomBarHelper.setInputEnabled(true)
            }
        })
        // Closes the panels and posts a ChatRow on RxBus with the fragment's hash id, topic id,
        // the room id, the topic and a true flag; a subscriber elsewhere acts on it. The click is
        // then logged.
        this.addTimeButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                this@GroupChatBottomBarHelper.resetPanels()
                this@GroupChatBottomBarHelper.fragmentRef?.get()?.let { fragment ->
                    val hashId = fragment.hashId
                    val topicId = fragment.topicId
                    val roomId = fragment.roomState?.roomDetail?.room?.id
                    val topic = fragment.roomState?.roomDetail?.topic
                    // Room id and topic come from roomDetail and may be null when it is not
                    // loaded.
                    RxBus.post(ChatRow(hashId, topicId, roomId, topic, true))
                    val properties = HashMap<String, Any?>()
                    properties.put("page_type", "聊天界面_房间")
                    properties.put("element_content", "加时")
                    properties.put("topic_id", fragment.roomState?.roomDetail?.topic?.id)
                    properties.put("topic_name", fragment.roomState?.roomDetail?.topic?.name)
                    properties.put("topic_sort", fragment.roomState?.roomDetail?.topic?.crowdType)
                    properties.put("room_id", fragment.roomState?.roomDetail?.room?.id)
                    properties.put("start_time", fragment.roomState?.roomDetail?.topic?.dateStarted)
                    properties.put("chat_duration", DurationUtils.toMinutes(fragment.roomState?.roomDetail?.topic?.duration))
                    SensorsTracker.trackPageClick("聊天界面", properties)
                }
            }
        })
        // Closes the panels, runs the record flow (first-time guide or record request), then logs
        // the click with template type and room owner in addition to the usual topic and room
        // data.
        this.recordButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                this@GroupChatBottomBarHelper.resetPanels()
                this@GroupChatBottomBarHelper.onRecordClick()
                this@GroupChatBottomBarHelper.fragmentRef?.get()?.let { fragment ->
                    val properties = HashMap<String, Any?>()
                    properties.put("page_type", "聊天界面_房间")
                    properties.put("element_content", "录制")
                    properties.put("topic_id", fragment.roomState?.roomDetail?.topic?.id)
                    properties.put("topic_name", fragment.roomState?.roomDetail?.topic?.name)
                    properties.put("topic_sort", fragment.roomState?.roomDetail?.topic?.crowdType)
                    properties.put("room_id", fragment.roomState?.roomDetail?.room?.id)
                    properties.put("template_type", fragment.roomState?.roomDetail?.topic?.templateType)
                    properties.put("owner_id", fragment.roomState?.adminUserId)
                    properties.put("start_time", fragment.roomState?.roomDetail?.topic?.dateStarted)
                    properties.put("chat_duration", DurationUtils.toMinutes(fragment.roomState?.roomDetail?.topic?.duration))
                    SensorsTracker.trackPageClick("聊天界面", properties)
                }
            }
        })
        // Logs a feed action under the room page type and shows a short toast; no other action is
        // taken.
        this.feedHintIcon?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                this@GroupChatBottomBarHelper.trackFeedAction(false)
                this@GroupChatBottomBarHelper.fragmentRef?.get()?.showShortToast("直接单击连麦者头像即可投喂")
            }
        })
        // Both speak labels share handleGrabSeat and pass the tapped view, which the speak-card
        // helper receives.
        this.audibleSpeakLabel?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                this@GroupChatBottomBarHelper.handleGrabSeat(view)
            }
        })
        this.nonAudibleSpeakLabel?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                this@GroupChatBottomBarHelper.handleGrabSeat(view)
            }
        })
        // Posts an Index carrying the fragment's hash id on RxBus.
        this.speakCountdownLabel?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                this@GroupChatBottomBarHelper.fragmentRef?.get()?.let { fragment ->
                    val hashId = fragment.hashId
                    RxBus.post(Index(hashId))
                }
            }
        })
        // Same as the feed hint, but logged under the listening-room page type.
        this.endTalkLabel?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                this@GroupChatBottomBarHelper.trackFeedAction(true)
                this@GroupChatBottomBarHelper.fragmentRef?.get()?.showShortToast("直接单击连麦者头像即可投喂")
            }
        })
        // Switches straight into the input state without closing the panels first, unlike the
        // mic-on and raise-hand handlers.
        this.handRaiseIcon?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                this@GroupChatBottomBarHelper.setInputEnabled(true)
            }
        })
        // The top-row speaker icons for crowd members toggle the speakerphone exactly like the
        // bottom speaker buttons.
        this.speakerOffIcon?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                this@GroupChatBottomBarHelper.onSpeakerToggled()
            }
        })
        this.speakerOnIcon?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                this@GroupChatBottomBarHelper.onSpeakerToggled()
            }
        })
        // Opens the leave flow, which asks for confirmation only in audible crowd rooms.
        this.moreIcon?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                this@GroupChatBottomBarHelper.showExitDialog()
            }
        })
        // Leaves the input state; the refresh that follows hides the input group and keyboard.
        this.closeInputIcon?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                this@GroupChatBottomBarHelper.setInputEnabled(false)
            }
        })
        // Recomputes on each edit whether the field holds visible text and lets the toolbar helper
        // react to it.
        this.inputField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Reads the field through the getter rather than the Editable argument; both refer
                // to the same field.
                val text = this@GroupChatBottomBarHelper.getInputField()?.text?.toString()?.trim()
                // Trimmed, so text made only of spaces counts as empty; an unbound field gives
                // null, also empty.
                val hasText = text != null && text.isNotEmpty()
                val isCrowdMember = this@GroupChatBottomBarHelper.fragmentRef?.get()?.crowdMemberValue ?: false
                this@GroupChatBottomBarHelper.popupHelper.toggle(hasText, isCrowdMember)
            }
        })
        // Sends the trimmed text to the fragment's chat; the text may be null when the field is
        // unbound, and is passed on as it is.
        this.sendButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                this@GroupChatBottomBarHelper.fragmentRef?.get()?.let { fragment ->
                    val text = this@GroupChatBottomBarHelper.getInputField()?.text?.toString()?.trim()
                    // Whatever checks sending needs are left to the fragment's sendMessage.
                    fragment.sendMessage(fragment.chatId, text)
                }
            }
        })
        // The toolbar helper binds its own views last, after this helper's listeners are in place.
        this.popupHelper.bindViews()
    }

    /**
     * Clears the view references set in bindViews and unbinds the toolbar helper; the countdown
     * timer and inputEnabled flag are left as they are.
     */
    fun releaseViews() {
        this.micIcon = null
        this.topBarPanel = null
        this.emojiPanel = null
        this.secondaryPanel = null
        this.primaryPanel = null
        this.micOnIcon = null
        this.raiseHandButton = null
        this.micOffIcon = null
        this.handDownIcon = null
        this.exitButton = null
        this.waveAnimation = null
        this.settingsButton = null
        this.sideToggleButton = null
        this.expandButton = null
        this.recordButton = null
        this.stopRecordButton = null
        this.addTimeButton = null
        this.pauseButton = null
        this.muteButton = null
        this.unmuteButton = null
        this.lockButton = null
        this.speakerButton = null
        this.speakerDisabledButton = null
        this.cameraButton = null
        this.voiceLockIcon = null
        this.feedHintIcon = null
        this.audibleSpeakLabel = null
        this.nonAudibleSpeakLabel = null
        this.speakCountdownLabel = null
        this.speakWaitLabel = null
        this.endTalkLabel = null
        this.handRaiseIcon = null
        this.speakerOffIcon = null
        this.speakerOnIcon = null
        this.recordIcon = null
        this.moreIcon = null
        this.inputField = null
        this.emojiButton = null
        this.keyboardCloseButton = null
        this.sendButton = null
        this.closeInputIcon = null
        this.inputGroup = null
        this.guestPanel = null
        this.countdownLabel = null
        this.popupHelper.unbindViews()
    }

    /**
     * Despite its name, keeps the hang-up countdown in step with the room state: it starts a new
     * timer when the current user's hang-up entry changed, and stops it and clears the label when
     * the duration is zero or absent.
     */
    private fun clearViews() {
        val fragment = this.fragmentRef?.get() ?: return
        // No fragment or no current user id means there is nothing to count down for; the timer is
        // left running as it is.
        val userId = fragment.roomState?.currentUserId ?: return
        if (userId.isNotEmpty()) {
            // roomHangupMap maps a user id to a pair of start time and duration; the duration is
            // in seconds, as the timer multiplies it by 1000.
            val hangUpTime = fragment.roomState?.roomHangupMap?.get(userId)?.first
                    ?: System.currentTimeMillis()
            val hangUpDuration = fragment.roomState?.roomHangupMap?.get(userId)?.second ?: 0L
            if (hangUpDuration > 0) {
                // Only rebuilds when no timer exists or any of user, start or duration differs;
                // refreshing with the same entry leaves the running timer and its current label
                // untouched.
                if (this.countDownTimer == null || this.countDownTimer?.userId != userId ||
                        this.countDownTimer?.startTime != hangUpTime || this.countDownTimer?.duration != hangUpDuration) {
                    // The old timer is cancelled before a new one is made so two timers never
                    // write to the label.
                    this.countDownTimer?.cancel()
                    this.countDownTimer = null
                    this.countdownLabel?.let {
                        // Initial label before the first tick. Example: a duration of 125 seconds
                        // gives minutes 2 and seconds 5, shown as 2:05.
                        val seconds = hangUpDuration % 60
                        val minutes = hangUpDuration / 60
                        it.text = String.format("%d:%02d", minutes, seconds)
                    }
                    // The timer counts the full duration from the moment it starts; startTime is
                    // kept only for the comparison above and does not shorten the count.
                    this.countDownTimer = object : ChatCountDownTimer(userId, hangUpTime, hangUpDuration) {
                        override fun onTick(millisUntilFinished: Long) {
                            this@GroupChatBottomBarHelper.countdownLabel?.let {
                                // Whole seconds left, rounded down. Example: 61500 ms left gives
                                // 61 seconds, shown as 1:01.
                                val seconds = millisUntilFinished / 1000L
                                val displaySeconds = seconds % 60
                                val displayMinutes = seconds / 60
                                it.text = String.format("%d:%02d", displayMinutes, displaySeconds)
                            }
                        }

                        // At zero the label is cleared rather than left at 0:00.
                        override fun onFinish() {
                            this@GroupChatBottomBarHelper.countdownLabel?.text = null
                        }
                    }
                    // CountDownTimer delivers onTick and onFinish on the thread that created it,
                    // so the label writes happen there.
                    this.countDownTimer?.start()
                }
            } else {
                // A zero or missing duration stops any running timer and empties the label.
                this.countDownTimer?.cancel()
                this.countDownTimer = null
                this.countdownLabel?.text = null
            }
        }
    }

    /**
     * Layout for users who are not crowd members. The argument is the inputEnabled flag;
     * isCardChecked is the room's muted flag and countdown the fragment's countdownSeconds.
     */
    private fun updateBottomBarState(isMuted: Boolean) {
        val fragment = this.fragmentRef?.get()
        val applicationDetail = fragment?.roomState?.applicationDetail
        // A missing fragment or room state reads as not muted and a countdown of 0, which sends
        // the call to the last two branches.
        val isCardChecked = this.fragmentRef?.get()?.roomState?.muted ?: false
        val countdown = this.fragmentRef?.get()?.countdownSeconds ?: 0
        val roomStatus = this.fragmentRef?.get()?.roomState?.roomDetail?.room?.status
        // Only an application in the talking status with a positive countdown gets the speaking
        // layout; otherwise an ongoing room gets the exit-only layout and anything else hides the
        // whole bar.
        if (applicationDetail?.status == "talking" && countdown > 0) {
            // Input opens only when requested and the user is not muted. Example: flag true but
            // muted true goes to the else branch and shows the muted mic controls instead.
            if (isMuted && !isCardChecked) {
                this.showOpenSpeaking()
            } else {
                this.micIcon?.visibility = View.VISIBLE
                this.updateSpeakState(isCardChecked)
                this.hideTopLabels()
                this.hideInputPanel()
            }
        } else if (roomStatus == "ongoing") {
            this.micIcon?.visibility = View.VISIBLE
            this.showTalkingState()
            this.hideTopLabels()
            this.hideInputPanel()
        } else {
            this.micIcon?.visibility = View.GONE
            this.hideBottomButtons()
            this.hideTopLabels()
            this.hideInputPanel()
        }
    }

    /**
     * Layout for crowd members, driven by countdownSeconds and the room status; the argument is
     * the inputEnabled flag.
     */
    private fun updateLocalSpeakState(isMuted: Boolean) {
        val countdown = this.fragmentRef?.get()?.countdownSeconds ?: 0
        val roomStatus = this.fragmentRef?.get()?.roomState?.roomDetail?.room?.status
        // With a countdown running, the flag chooses between the permission-checked input and the
        // top-label controls; with no countdown, an ongoing room shows the placeholder labels and
        // any other status hides everything.
        if (countdown > 0) {
            // Input requested: all buttons and labels are hidden and showInputState decides
            // whether typing is allowed.
            if (isMuted) {
                this.showAudibleSpeaking()
            } else {
                this.micIcon?.visibility = View.VISIBLE
                this.hideBottomButtons()
                this.updateControlsForRoom()
                this.hideInputPanel()
            }
        } else if (roomStatus == "ongoing") {
            this.micIcon?.visibility = View.VISIBLE
            this.hideBottomButtons()
            this.showOngoingState()
            this.hideInputPanel()
        } else {
            this.micIcon?.visibility = View.GONE
            this.hideBottomButtons()
            this.hideTopLabels()
            this.hideInputPanel()
        }
    }

    /**
     * Exit-only layout for a non-member in an ongoing room: the exit button is the only bottom
     * control left visible.
     */
    private fun showTalkingState() {
        this.exitButton?.visibility = View.VISIBLE
        this.setMoreButtonsVisibility(View.GONE)
        this.micOnIcon?.visibility = View.GONE
        this.raiseHandButton?.visibility = View.GONE
        this.micOffIcon?.visibility = View.GONE
        this.handDownIcon?.visibility = View.GONE
        this.feedHintIcon?.visibility = View.GONE
        this.sideToggleButton?.visibility = View.GONE
        this.topBarPanel?.visibility = View.GONE
        this.emojiPanel?.visibility = View.GONE
        this.expandButton?.visibility = View.GONE
        this.secondaryPanel?.visibility = View.GONE
        this.primaryPanel?.visibility = View.GONE
        this.muteButton?.visibility = View.GONE
        this.unmuteButton?.visibility = View.GONE
        this.lockButton?.visibility = View.GONE
        this.speakerButton?.visibility = View.GONE
        this.speakerDisabledButton?.visibility = View.GONE
        this.cameraButton?.visibility = View.GONE
        this.voiceLockIcon?.visibility = View.GONE
        this.addTimeButton?.visibility = View.GONE
        this.pauseButton?.visibility = View.GONE
        this.recordButton?.visibility = View.GONE
        this.stopRecordButton?.visibility = View.GONE
        this.guestPanel?.visibility = View.GONE
    }

    /**
     * Crowd-member input: hides the bar and labels, then shows the input whose enabled state
     * depends on the speaking permission.
     */
    private fun showAudibleSpeaking() {
        this.micIcon?.visibility = View.GONE
        this.hideBottomButtons()
        this.hideTopLabels()
        this.showInputState()
    }

    /**
     * Non-member input: hides the bar and labels and opens the free chat input with no permission
     * checks.
     */
    private fun showOpenSpeaking() {
        this.micIcon?.visibility = View.GONE
        this.hideBottomButtons()
        this.hideTopLabels()
        this.enableInputForChat()
    }

    /**
     * Bottom controls for a talking non-member. The argument sets the mic icons; the branch
     * depends on whether the live conference belongs to this room.
     */
    private fun updateSpeakState(isMuted: Boolean) {
        val conference = ConferenceHelper.currentConference()
        // A null conference or one with a different topic or chat id takes the else branch.
        if (conference != null &&
                conference.topicId == this.fragmentRef?.get()?.topicId &&
                conference.chatId == this.fragmentRef?.get()?.chatId) {
            this.exitButton?.visibility = View.GONE
            this.setMoreButtonsVisibility(View.GONE)
            this.updateMicButtons(isMuted, true)
            this.sideToggleButton?.visibility = View.VISIBLE
            this.updateSideIcon()
            this.expandButton?.visibility = View.VISIBLE
            this.addTimeButton?.visibility = View.VISIBLE
            val timeRemaining = this.fragmentRef?.get()?.roomState?.userCard?.timeCard?.num ?: 0
            this.addTimeButton?.alpha = if (timeRemaining > 0) 1.0f else 0.4f
            this.pauseButton?.visibility = View.GONE
            this.refreshCameraButtons()
            this.refreshSpeakerButtons()
            this.voiceLockIcon?.visibility = View.VISIBLE
            this.updateRecordButtons(true)
            this.guestPanel?.visibility = View.GONE
        } else {
            // INVISIBLE keeps a view's layout space while GONE removes it, so these placeholders
            // hold the bar's positions while the exit and settings buttons show.
            this.exitButton?.visibility = View.VISIBLE
            this.setMoreButtonsVisibility(View.VISIBLE)
            this.updateMicButtons(isMuted, false)
            // The side toggle and expand buttons stay invisible here, so their panels cannot be
            // opened from this layout.
            this.sideToggleButton?.visibility = View.INVISIBLE
            this.topBarPanel?.visibility = View.GONE
            this.emojiPanel?.visibility = View.GONE
            this.expandButton?.visibility = View.INVISIBLE
            this.secondaryPanel?.visibility = View.GONE
            this.primaryPanel?.visibility = View.GONE
            this.addTimeButton?.visibility = View.GONE
            this.pauseButton?.visibility = View.GONE
            this.muteButton?.visibility = View.INVISIBLE
            this.unmuteButton?.visibility = View.GONE
            this.lockButton?.visibility = View.GONE
            this.speakerButton?.visibility = View.INVISIBLE
            this.speakerDisabledButton?.visibility = View.GONE
            this.cameraButton?.visibility = View.INVISIBLE
            this.updateRecordButtons(false)
            // The guest panel follows hasCountdown. Example: a hang-up duration of 30 shows it; 0
            // or no entry hides it.
            this.guestPanel?.visibility = if (this.hasCountdown()) View.VISIBLE else View.GONE
        }
        // The feed hint shows in both branches.
        this.feedHintIcon?.visibility = View.VISIBLE
    }

    /**
     * Chooses between mute, unmute and lock for non-members; crowd members get none of the three.
     */
    private fun refreshCameraButtons() {
        if (this.fragmentRef?.get()?.crowdMemberValue == true) {
            this.muteButton?.visibility = View.GONE
            this.unmuteButton?.visibility = View.GONE
            this.lockButton?.visibility = View.GONE
        } else {
            // Room-level mute wins: the lock shows and local audio is muted through
            // ConferenceHelper whenever this refresh runs.
            val isMuted = this.fragmentRef?.get()?.roomState?.muted ?: false
            if (isMuted) {
                this.muteButton?.visibility = View.GONE
                this.unmuteButton?.visibility = View.GONE
                this.lockButton?.visibility = View.VISIBLE
                // Called on every refresh while muted, not only on the change, so audio stays off
                // even if toggled elsewhere.
                ConferenceHelper.muteAudio()
            } else {
                val conference = ConferenceHelper.currentConference()
                // The unmute button shows while the conference's audio is enabled; a null
                // conference reads as disabled and shows the mute button.
                if (conference?.isAudioEnabled == true) {
                    this.muteButton?.visibility = View.GONE
                    this.unmuteButton?.visibility = View.VISIBLE
                } else {
                    this.muteButton?.visibility = View.VISIBLE
                    this.unmuteButton?.visibility = View.GONE
                }
                this.lockButton?.visibility = View.GONE
            }
        }
        // The expand button's image reads unmuteButton's visibility, so it is recomputed after the
        // swap.
        this.updateMicIcon()
    }

    /**
     * Input for crowd members, gated by the speaking permission; the keyboard opens only when the
     * input group goes from hidden to shown, not on later refreshes.
     */
    private fun showInputState() {
        // True only when this call revealed the group; a missing group gives false.
        val shouldShowKeyboard = this.inputGroup?.let {
            if (it.visibility == View.GONE) {
                this.inputGroup?.visibility = View.VISIBLE
                this.inputField?.visibility = View.VISIBLE
                true
            } else {
                false
            }
        } ?: false

        // The listen timer must be past 20 of its elapsed units; a missing timer counts as 0 and
        // blocks speaking.
        val isDontNeedCardSpeak = (ConferenceHelper.listenTimer()?.elapsed ?: 0L) > 20L
        val permission = this.fragmentRef?.get()?.roomState?.permission
        val leftTimes = permission?.leftTimes ?: 0
        val countdownSeconds = this.fragmentRef?.get()?.micCountdownSeconds ?: 0
        // All four must hold: listened long enough, permission present and not muted, at least one
        // speaking chance left, and no mic countdown running. A missing permission makes isMuted
        // null, which fails the false check.
        val canSpeak = isDontNeedCardSpeak && permission?.isMuted == false && leftTimes > 0 && countdownSeconds == 0
        // Hint picked in priority order: muted, no chances left, not listened long enough,
        // countdown running, else the remaining chances. Example: not muted, leftTimes 3, listened
        // 30, countdown 0 shows the last hint with 3 inserted.
        val hint = when {
            permission?.isMuted == true -> "你已被禁言"
            leftTimes <= 0 -> "投喂任意人可增加发言机会，1递爪币1次"
            !isDontNeedCardSpeak -> "旁听20秒后可发言"
            countdownSeconds > 0 -> "${countdownSeconds}秒后可继续发言"
            else -> "你有${leftTimes}次发言机会，发言请友善"
        }

        // When speaking is allowed the field, emoji and send buttons are enabled and the length
        // filter replaces any earlier filters.
        if (canSpeak) {
            this.inputField?.isEnabled = true
            this.inputField?.hint = hint
            // The per-message limit comes from the permission; 200 is used when it is absent.
            val wordLimit = permission?.perMsgWordLimit ?: 200
            this.inputField?.filters = arrayOf(InputFilter.LengthFilter(wordLimit))
            // Focus and keyboard follow only a fresh reveal, so a refresh while typing does not
            // reopen the keyboard.
            if (shouldShowKeyboard) {
                this.inputField?.requestFocus()
                KeyboardUtils.showKeyboard(this.fragmentRef?.get()?.activity, this.inputField)
            }
            this.emojiButton?.isEnabled = true
            this.sendButton?.isEnabled = true
        } else {
            // When speaking is not allowed the keyboard closes, focus is dropped and the hint
            // explains why; the field stays visible but disabled.
            KeyboardUtils.hideKeyboard(this.fragmentRef?.get()?.activity, this.inputField)
            this.inputField?.clearFocus()
            this.inputField?.hint = hint
            this.inputField?.isEnabled = false
            this.emojiButton?.isEnabled = false
            this.sendButton?.isEnabled = false
        }
        // The keyboard close button is hidden in both outcomes.
        this.keyboardCloseButton?.visibility = View.GONE
    }

    /**
     * Free chat input for non-members: enabled with a fixed hint and a length limit from
     * resources, opened with focus and keyboard the first time the group is revealed.
     */
    private fun enableInputForChat() {
        // Nothing in the field is reset when the group is already visible, so text and focus
        // survive refreshes.
        this.inputGroup?.let {
            if (it.visibility == View.GONE) {
                this.inputGroup?.visibility = View.VISIBLE
                this.inputField?.visibility = View.VISIBLE
                this.inputField?.apply {
                    isEnabled = true
                    hint = "给会聊天的小伙伴biu一下~"
                    // The limit comes from the max_message_length integer resource; 1000 is used
                    // only if the field has no resources.
                    val maxLength = resources?.getInteger(R.integer.max_message_length) ?: 1000
                    filters = arrayOf(InputFilter.LengthFilter(maxLength))
                    requestFocus()
                }
                KeyboardUtils.showKeyboard(this.fragmentRef?.get()?.activity, this.inputField)
                this.emojiButton?.isEnabled = true
                this.sendButton?.isEnabled = true
            }
        }

        // The keyboard close button shows only when the send button is not visible; it is never
        // hidden here.
        this.keyboardCloseButton?.let {
            val isSendVisible = this.sendButton?.visibility == View.VISIBLE
            if (!isSendVisible) {
                this.keyboardCloseButton?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Closes the input: the keyboard is hidden and focus cleared only when the group was visible,
     * then the emoji helper is given the keyboard back.
     */
    private fun hideInputPanel() {
        // A group that is already hidden is left as it is, so repeated refreshes do not call
        // hideKeyboard again.
        this.inputGroup?.let {
            if (it.visibility == View.VISIBLE) {
                KeyboardUtils.hideKeyboard(this.fragmentRef?.get()?.activity, this.inputField)
                this.inputField?.clearFocus()
                this.inputGroup?.visibility = View.GONE
            }
        }
        // Hidden regardless of the group's prior state.
        this.keyboardCloseButton?.visibility = View.GONE
        // Runs on each call, even when the group was already hidden.
        this.fragmentRef?.get()?.getChatEmojiHelper()?.attachKeyboard()
    }

    /**
     * Hides every bottom-bar control, both panel pairs and the guest panel; the top labels and
     * input are handled separately.
     */
    private fun hideBottomButtons() {
        this.exitButton?.visibility = View.GONE
        this.setMoreButtonsVisibility(View.GONE)
        this.micOnIcon?.visibility = View.GONE
        this.raiseHandButton?.visibility = View.GONE
        this.micOffIcon?.visibility = View.GONE
        this.handDownIcon?.visibility = View.GONE
        this.feedHintIcon?.visibility = View.GONE
        this.sideToggleButton?.visibility = View.GONE
        this.topBarPanel?.visibility = View.GONE
        this.emojiPanel?.visibility = View.GONE
        this.expandButton?.visibility = View.GONE
        this.secondaryPanel?.visibility = View.GONE
        this.primaryPanel?.visibility = View.GONE
        this.muteButton?.visibility = View.GONE
        this.unmuteButton?.visibility = View.GONE
        this.lockButton?.visibility = View.GONE
        this.speakerButton?.visibility = View.GONE
        this.speakerDisabledButton?.visibility = View.GONE
        this.cameraButton?.visibility = View.GONE
        this.voiceLockIcon?.visibility = View.GONE
        this.addTimeButton?.visibility = View.GONE
        this.pauseButton?.visibility = View.GONE
        this.recordButton?.visibility = View.GONE
        this.stopRecordButton?.visibility = View.GONE
        this.guestPanel?.visibility = View.GONE
    }

    /**
     * Hides the crowd-member top-row labels and icons, including the speaker and more icons.
     */
    private fun hideTopLabels() {
        this.audibleSpeakLabel?.visibility = View.GONE
        this.nonAudibleSpeakLabel?.visibility = View.GONE
        this.speakCountdownLabel?.visibility = View.GONE
        this.speakWaitLabel?.visibility = View.GONE
        this.endTalkLabel?.visibility = View.GONE
        this.handRaiseIcon?.visibility = View.GONE
        this.speakerOffIcon?.visibility = View.GONE
        this.speakerOnIcon?.visibility = View.GONE
        this.recordIcon?.visibility = View.GONE
        this.moreIcon?.visibility = View.GONE
    }

    /**
     * Crowd-member layout for an ongoing room without a countdown: only the more icon shows, with
     * several labels left INVISIBLE to hold their places.
     */
    private fun showOngoingState() {
        this.audibleSpeakLabel?.visibility = View.GONE
        // INVISIBLE rather than GONE, so the row keeps its layout while these labels are not
        // shown.
        this.nonAudibleSpeakLabel?.visibility = View.INVISIBLE
        this.speakCountdownLabel?.visibility = View.GONE
        this.speakWaitLabel?.visibility = View.GONE
        this.endTalkLabel?.visibility = View.INVISIBLE
        this.handRaiseIcon?.visibility = View.INVISIBLE
        this.speakerOffIcon?.visibility = View.GONE
        this.speakerOnIcon?.visibility = View.GONE
        this.recordIcon?.visibility = View.INVISIBLE
        this.moreIcon?.visibility = View.VISIBLE
    }

    /**
     * Top-row controls for a crowd member with a countdown but no open input; only shown when the
     * live conference belongs to this room.
     */
    private fun updateControlsForRoom() {
        val conference = ConferenceHelper.currentConference()
        if (conference != null &&
                conference.topicId == this.fragmentRef?.get()?.topicId &&
                conference.chatId == this.fragmentRef?.get()?.chatId) {
            // Rooms whose template type is not parlor use the card-based speak labels; parlor
            // rooms use the countdown and wait labels instead.
            if (this.fragmentRef?.get()?.roomState?.crowdMembers?.topic?.templateType != "parlor") {
                this.updateSpeakLabels()
                this.speakCountdownLabel?.visibility = View.GONE
                this.speakWaitLabel?.visibility = View.GONE
            } else {
                this.audibleSpeakLabel?.visibility = View.GONE
                this.nonAudibleSpeakLabel?.visibility = View.GONE
                this.updateParlorSpeakView()
            }
            // Tourists keep the end-talk label's space but do not see it.
            this.endTalkLabel?.visibility = if (this.fragmentRef?.get()?.isTouristValue == true) View.INVISIBLE else View.VISIBLE
            this.handRaiseIcon?.visibility = View.VISIBLE
            this.refreshCameraButtons()
            this.refreshSpeakerButtons()
            this.moreIcon?.visibility = View.VISIBLE
        } else {
            this.hideTopLabels()
        }
    }

    /**
     * Shows the mic-off icon when muted and the mic-on icon otherwise; the raise-hand and
     * hand-down controls are hidden in both cases.
     */
    private fun updateMicButtons(isMuted: Boolean, needGone: Boolean) {
        if (isMuted) {
            this.micOnIcon?.visibility = View.GONE
            this.micOffIcon?.visibility = View.VISIBLE
        } else {
            this.micOnIcon?.visibility = View.VISIBLE
            this.micOffIcon?.visibility = View.GONE
        }
        this.raiseHandButton?.visibility = View.GONE
        this.handDownIcon?.visibility = View.GONE
    }

    /**
     * The settings button and the wave animation are shown and hidden together.
     */
    private fun setMoreButtonsVisibility(visibility: Int) {
        this.settingsButton?.visibility = visibility
        this.waveAnimation?.visibility = visibility
    }

    /**
     * The side toggle shows its expanded image while the emoji panel is visible.
     */
    private fun updateSideIcon() {
        val isSelected = this.emojiPanel?.visibility == View.VISIBLE
        this.sideToggleButton?.setImageResource(if (isSelected) R.drawable.selector_groupchat_emoji_expanded else R.drawable.selector_groupchat_emoji)
    }

    /**
     * Picks one of four images for the expand button: the panel image when primaryPanel is open,
     * the collapsed image otherwise, each in an active variant when the unmute or speaker-disabled
     * button is visible and a muted variant otherwise.
     */
    private fun updateMicIcon() {
        val isSelected = this.primaryPanel?.visibility == View.VISIBLE
        val micIconRes = if (isSelected) {
            // Example: primary panel open and speakerDisabledButton visible chooses
            // selector_groupchat_mic; panel closed with neither visible chooses
            // selector_groupchat_collapse_muted.
            if (this.unmuteButton?.visibility == View.VISIBLE || this.speakerDisabledButton?.visibility == View.VISIBLE) {
                R.drawable.selector_groupchat_mic
            } else {
                R.drawable.selector_groupchat_mic_muted
            }
        } else {
            if (this.unmuteButton?.visibility == View.VISIBLE || this.speakerDisabledButton?.visibility == View.VISIBLE) {
                R.drawable.selector_groupchat_collapse
            } else {
                R.drawable.selector_groupchat_collapse_muted
            }
        }
        this.expandButton?.setImageResource(micIconRes)
    }

    /**
     * Closes both panel pairs and redraws both toggle images; used before acting on a bottom-bar
     * tap.
     */
    private fun resetPanels() {
        this.hidePrimaryPanels()
        this.hideEmojiPanels()
    }

    /**
     * Hides the secondary and primary pair and updates the expand button's image to match.
     */
    private fun hideEmojiPanels() {
        this.secondaryPanel?.visibility = View.GONE
        this.primaryPanel?.visibility = View.GONE
        this.updateMicIcon()
    }

    /**
     * Hides the top bar and emoji pair and updates the side toggle's image to match.
     */
    private fun hidePrimaryPanels() {
        this.topBarPanel?.visibility = View.GONE
        this.emojiPanel?.visibility = View.GONE
        this.updateSideIcon()
    }

    /**
     * Same lookup as clearViews: true only for a non-empty current user id with a positive hang-up
     * duration.
     */
    private fun hasCountdown(): Boolean {
        val fragment = this.fragmentRef?.get() ?: return false
        val userId = fragment.roomState?.currentUserId ?: return false
        if (userId.isNotEmpty()) {
            val hangUpDuration = fragment.roomState?.roomHangupMap?.get(userId)?.second ?: 0L
            if (hangUpDuration > 0) {
                return true
            }
        }
        return false
    }

    /**
     * Flips the conference audio, then redraws the mute, unmute and lock buttons from the new
     * state.
     */
    private fun onCameraToggled() {
        // refreshCameraButtons reads the conference's audio state, so the toggle must come first.
        ConferenceHelper.toggleAudio()
        this.refreshCameraButtons()
    }

    /**
     * Flips the speakerphone, then redraws the speaker controls, which read the engine's state.
     */
    private fun onSpeakerToggled() {
        ConferenceHelper.toggleSpeakerphone()
        this.refreshSpeakerButtons()
    }

    /**
     * The first tap only shows the recording guide and stores a preference flag; later taps send
     * the record request for the current room and conference.
     */
    private fun onRecordClick() {
        val shownGuide = PrefsStore.getBoolean("has_shown_record_wonderful_video_guide_dialog", false)
        // The preference is written as soon as the guide is shown, so the guide appears once and
        // that tap sends no request.
        if (!shownGuide) {
            FirstRecordMomentGuideDialog.newInstance().show()
            PrefsStore.putBoolean("has_shown_record_wonderful_video_guide_dialog", true)
        } else {
            // Without the fragment nothing is sent.
            val fragment = this.fragmentRef?.get() ?: return
            val roomId = fragment.roomState?.roomDetail?.room?.id
            val roomName = fragment.roomState?.roomDetail?.topic?.name
            val conferenceId = ConferenceHelper.currentConference()?.conferenceId
            val startDate = ConferenceHelper.currentConference()?.startDate
            val startTime = ConferenceHelper.currentConference()?.startNanos
            // Room id and conference id must be non-empty and the conference's start date and
            // start nanos present; otherwise the tap sends nothing.
            if (!roomId.isNullOrEmpty() &&
                    !conferenceId.isNullOrEmpty() &&
                    startDate != null && startTime != null) {
                val request = RoomRequest().also { it.setRoomId(roomId) }
                // The request is bound to the fragment's lifecycle. The record-limit error opens
                // the limit dialog; other errors are toasted.
                fragment.addSubscription(fragment.bindToLifecycle(RetrofitClient.getInstance().createService(RecordMomentApi::class.java)
                        .createRecordMoment(null, request)
                        .subscribeOn(Schedulers.io()))
                        .subscribe(MomentRecordCallback(startDate, startTime, conferenceId, this),
                                SessionEventFilter(fragment, this)))
            }
        }
    }

    /**
     * Entry point for the record callbacks: shows the non-VIP record-limit dialog with the error's
     * detail text.
     */
    internal fun showRecordLimitDialog(error: ApiError) {
        NotVipRecordMomentLimitGuideDialog.newInstance(error.detail).show()
    }

    /**
     * Chooses between the two speak labels for non-parlor rooms from the crowd type, speak cards
     * and privileges.
     */
    private fun updateSpeakLabels() {
        val crowdType = this.fragmentRef?.get()?.roomState?.crowdMembers?.room?.crowdType
        // Only audible crowds choose between the two labels; other crowd types keep the audible
        // label's space hidden and remove the other.
        if (crowdType == "audible") {
            val speakCardNum = this.fragmentRef?.get()?.roomState?.userCard?.speakCard?.num ?: 0
            // The audible label shows when the user holds at least one speak card or has the
            // dont_need_card_speak privilege; otherwise the non-audible label shows. Example: 0
            // cards and that privilege shows the audible label.
            val hasDiscount = speakCardNum > 0 || this.fragmentRef?.get()?.roomState?.userPrivilegeList?.firstOrNull {
                it?.firstName == "dont_need_card_speak"
            } != null
            if (!hasDiscount) {
                this.audibleSpeakLabel?.visibility = View.GONE
                this.nonAudibleSpeakLabel?.visibility = View.VISIBLE
            } else {
                this.audibleSpeakLabel?.visibility = View.VISIBLE
                this.nonAudibleSpeakLabel?.visibility = View.GONE
            }
        } else {
            // INVISIBLE keeps the label's space in the row.
            this.audibleSpeakLabel?.visibility = View.INVISIBLE
            this.nonAudibleSpeakLabel?.visibility = View.GONE
        }
    }

    /**
     * Parlor rooms show the speak countdown label when the user may speak now and the wait label
     * otherwise.
     */
    private fun updateParlorSpeakView() {
        val roomState = this.fragmentRef?.get()?.roomState
        val userId = roomState?.currentUserId
        var canSpeak = false
        // The user must be known, not already in the hand-up list, and the room must allow
        // inviting members before the speaking checks run.
        if (roomState != null &&
                !userId.isNullOrEmpty() &&
                !roomState.roomHandUpList.contains(userId) &&
                roomState.canInviteMember) {
            val hasListened = (ConferenceHelper.listenTimer()?.elapsed ?: 0L) > 20L
            val permission = roomState.permission
            val leftTimes = permission?.leftTimes ?: 0
            // Nullable here: when the fragment is gone this is null, which is not 0, so canSpeak
            // stays false.
            val micCountdown = this.fragmentRef?.get()?.micCountdownSeconds
            canSpeak = hasListened &&
                    permission?.isMuted == false &&
                    leftTimes > 0 &&
                    micCountdown == 0
        }
        // Exactly one of the two labels is visible after this call.
        this.speakCountdownLabel?.visibility = if (canSpeak) View.VISIBLE else View.GONE
        this.speakWaitLabel?.visibility = if (canSpeak) View.GONE else View.VISIBLE
    }

    /**
     * Record controls for audible rooms; the argument says whether the live conference belongs to
     * this room.
     */
    private fun updateRecordButtons(isTalking: Boolean) {
        val isAudible = this.fragmentRef?.get()?.roomState?.crowdAudible ?: false
        if (isAudible) {
            if (isTalking) {
                // With recording enabled the record button shows; with it disabled the stop-record
                // button shows in its place.
                val canRecord = this.fragmentRef?.get()?.roomState?.enableRecordMoment ?: false
                if (canRecord) {
                    this.recordButton?.visibility = View.VISIBLE
                    this.stopRecordButton?.visibility = View.GONE
                } else {
                    this.recordButton?.visibility = View.GONE
                    this.stopRecordButton?.visibility = View.VISIBLE
                }
            } else {
                // Outside this room's conference the record button keeps its space but is not
                // shown.
                this.recordButton?.visibility = View.INVISIBLE
                this.stopRecordButton?.visibility = View.GONE
            }
        } else {
            this.recordButton?.visibility = View.GONE
            this.stopRecordButton?.visibility = View.GONE
        }
    }

    /**
     * Leaves the room, asking first in audible crowd rooms, and logs the click under the
     * listening-room page type whatever the user then chooses.
     */
    private fun showExitDialog() {
        val fragment = this.fragmentRef?.get() ?: return
        val crowdType = fragment.roomState?.crowdMembers?.room?.crowdType
        // Other crowd types leave straight away without a dialog.
        if (crowdType == "audible") {
            val builder = BuilderDialogFragment.Builder()
            builder.title = "你确认退出本房间吗？"
            builder.subtitle = "再听一会儿"
            builder.confirmText = "确认退出"
            builder.build()
                    .bindCancelButton()
                    .subscribe(object : Action1<Boolean> {
                        // The dialog emits a Boolean through the cancel-button binding; errors go
                        // to IgnoreThrowableAction.
                        override fun call(confirmed: Boolean?) {
                            // leaveChannel runs only when the emitted value is false; true or null
                            // leaves nothing.
                            if (confirmed == false) {
                                this@GroupChatBottomBarHelper.leaveChannel()
                            }
                        }
                    }, IgnoreThrowableAction())
        } else {
            this.leaveChannel()
        }
        // Logged right after the dialog is shown or the leave is started, before any choice in the
        // dialog is made.
        val properties = HashMap<String, Any?>()
        properties.put("page_type", "聊天界面_旁听房间")
        properties.put("element_content", "退出")
        properties.put("topic_id", fragment.roomState?.roomDetail?.topic?.id)
        properties.put("topic_name", fragment.roomState?.roomDetail?.topic?.name)
        properties.put("topic_sort", fragment.roomState?.roomDetail?.topic?.crowdType)
        properties.put("room_id", fragment.roomState?.roomDetail?.room?.id)
        properties.put("start_time", fragment.roomState?.roomDetail?.topic?.dateStarted)
        properties.put("chat_duration", DurationUtils.toMinutes(fragment.roomState?.roomDetail?.topic?.duration))
        SensorsTracker.trackPageClick("聊天界面", properties)
    }

    /**
     * Handles the grab-seat tap: tourists are sent out of the room through an event, others try to
     * use a speak card, and the tap is logged either way.
     */
    private fun handleGrabSeat(view: View?) {
        val fragment = this.fragmentRef?.get() ?: return
        // Tourists post a LeaveRoomEvent whose extra true flag separates this case from the plain
        // leave in leaveChannel.
        if (fragment.isTouristValue) {
            RxBus.post(LeaveRoomEvent(fragment.topicId, fragment.roomId, fragment.chatId, true))
        } else {
            val roomId = fragment.roomState?.roomDetail?.room?.id
            val topicId = fragment.roomState?.roomDetail?.topic?.id
            val canInviteMember = fragment.roomState?.canInviteMember ?: false
            val isDontNeedCardSpeak = fragment.roomState?.isDontNeedCardSpeak() ?: false
            // The speak card is used only when a view was given and both room and topic ids are
            // non-empty; otherwise only the analytics below runs.
            if (view != null && !roomId.isNullOrEmpty() && !topicId.isNullOrEmpty()) {
                fragment.getUseSpeakCardHelper().useSpeakCard(view, canInviteMember, roomId, topicId, isDontNeedCardSpeak)
            }
        }
        // Logged for tourists and members alike, even when no speak card was used.
        val properties = HashMap<String, Any?>()
        properties.put("page_type", "聊天界面_旁听房间")
        properties.put("element_content", "我要抢座")
        properties.put("topic_id", fragment.roomState?.roomDetail?.topic?.id)
        properties.put("topic_name", fragment.roomState?.roomDetail?.topic?.name)
        properties.put("topic_sort", fragment.roomState?.roomDetail?.topic?.crowdType)
        properties.put("room_id", fragment.roomState?.roomDetail?.room?.id)
        properties.put("start_time", fragment.roomState?.roomDetail?.topic?.dateStarted)
        properties.put("chat_duration", DurationUtils.toMinutes(fragment.roomState?.roomDetail?.topic?.duration))
        SensorsTracker.trackPageClick("聊天界面", properties)
    }

    /**
     * Tourists leave by posting a LeaveRoomEvent for a subscriber to handle; everyone else leaves
     * the conference through ConferenceHelper.
     */
    private fun leaveChannel() {
        val fragment = this.fragmentRef?.get() ?: return
        if (fragment.isTouristValue) {
            RxBus.post(LeaveRoomEvent(fragment.topicId, fragment.roomId, fragment.chatId))
        } else {
            ConferenceHelper.leaveConference(true)
        }
    }

    /**
     * Logs a feed click with topic, room, duration in minutes and the invite data; the flag picks
     * the listening-room page type, otherwise the room page type.
     */
    private fun trackFeedAction(isSpeaking: Boolean) {
        val fragment = this.fragmentRef?.get() ?: return
        val roomDetail = fragment.roomState?.roomDetail
        val topic = roomDetail?.topic
        val room = roomDetail?.room
        val properties = HashMap<String, Any?>()
        // The end-talk label passes true and the feed hint icon passes false.
        properties.put("page_type", if (isSpeaking) "聊天界面_旁听房间" else "聊天界面_房间")
        properties.put("element_content", "投喂")
        properties.put("topic_id", topic?.id)
        properties.put("topic_name", topic?.name)
        properties.put("topic_sort", topic?.crowdType)
        properties.put("room_id", room?.id)
        properties.put("start_time", topic?.dateStarted)
        properties.put("chat_duration", DurationUtils.toMinutes(topic?.duration))
        properties.put("inviter_id", fragment.roomState?.applicationDetail?.inviterId)
        properties.put("friend_id", fragment.roomState?.applicationDetail?.friendId)
        SensorsTracker.trackPageClick("聊天界面", properties)
    }

    /**
     * Countdown that ticks once per second for duration seconds; the user id and start time are
     * kept only so clearViews can compare entries. Example: duration 90 counts 90000 ms with 1000
     * ms ticks.
     */
    private abstract class ChatCountDownTimer(
        val userId: String,
        val startTime: Long,
        val duration: Long
    ) : CountDownTimer(duration * 1000L, 1000L)
}
