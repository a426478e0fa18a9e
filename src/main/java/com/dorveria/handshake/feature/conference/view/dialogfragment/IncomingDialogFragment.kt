/*
 * Shows an incoming invitation to join a topic's conference and runs it from creation to
 * dismissal. readArguments decodes what newInstance packs, sets ConferenceHelper's showing flag,
 * starts ringing, registers a ringer-mode receiver, starts a 60-second timeout and loads the
 * topic's miss-call record; onDestroyHook undoes the flag, ringing, receiver and timer. Accepting
 * requests permissions and joins unless another conference, blind date or call is active. Refusing
 * or timing out posts a ValueHolder on RxBus, tracks the refusal and updates the miss count in the
 * "group_chat_miss_call_draft" store, which isMissCallLimitReached reads.
 */
package com.dorveria.handshake.feature.conference.view.dialogfragment

import android.Manifest
import android.animation.Animator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.TopicJoinTracker
import com.dorveria.handshake.model4.ChatRoomDetail
import com.dorveria.handshake.model4.TopicDetail2
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.json.JsonListStore
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.permission.PermissionRequester
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.common.view.dialogfragment.ResultDialogFragment
import com.dorveria.handshake.feature.blinddate.controller.BlindDateConferenceHelper
import com.dorveria.handshake.feature.call.controller.CallConferenceHelper
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.conference.controller.helper.IncomingRingHelper
import com.dorveria.handshake.feature.maskedball.model.TopicItem
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallApi
import com.dorveria.handshake.feature.maskedball.model.event.ValueHolder
import rx.functions.Action0
import rx.functions.Action1

class IncomingDialogFragment : ResultDialogFragment() {

  companion object {

    /**
     * Stores the topic as Gson JSON and the three ids under the same keys that readArguments reads
     * back; roomId may be null.
     */
    fun newInstance(
        topic: TopicDetail2,
        applicationId: String,
        chatId: String,
        roomId: String?
    ): IncomingDialogFragment {
      return IncomingDialogFragment().apply {
        val bundle = Bundle(6)
        putStyle(bundle, 1)
        bundle.putString("topic", Gson().toJson(topic))
        bundle.putString("application-id", applicationId)
        bundle.putString("chat-id", chatId)
        bundle.putString("room-id", roomId)
        arguments = bundle
      }
    }

    /**
     * Topic of the incoming call on screen; it counts only while ConferenceHelper says the dialog
     * is showing.
     */
    private var showingTopicId: String? = null

    /**
     * Both conditions must hold. Two nulls count as a match, so a null id matches a dialog whose
     * topic failed to decode while the flag is set.
     */
    fun isShowing(topicId: String?): Boolean =
        ConferenceHelper.isIncomingDialogShowing && showingTopicId == topicId

    /**
     * Opens the store on each call and looks the topic up by a TopicItem built from the id. An
     * order of 3 or more counts as reached: refusing writes exactly 3, while each timeout adds
     * one, so a third timeout in a row from order 0 also reaches it.
     */
    fun isMissCallLimitReached(topicId: String): Boolean {
      val topicItem = TopicItem(topicId)
      val missCallDraftCache = JsonListStore<TopicItem>("group_chat_miss_call_draft")
      val missCallDraft = missCallDraftCache.findItem(topicItem)
      return missCallDraft != null && missCallDraft.order >= 3
    }
  }

  private var titleView: TextView? = null
  private var contentLayout: ConstraintLayout? = null
  private var avatarView: ImageView? = null
  private var refuseButton: ImageView? = null
  private var acceptAnimation: LottieAnimationView? = null

  /**
   * Opened by restoreMissCallDraft; while it is null, incrementMissCallCount and bindMessageView
   * change nothing stored.
   */
  private var missCallDraftCache: JsonListStore<TopicItem>? = null
  private var missCallDraft: TopicItem? = null

  /**
   * Keeps repeated onResume calls from starting a second detail request; doAfterTerminate clears
   * it on success and on error.
   */
  private var requesting: Boolean = false
  private var topic: TopicDetail2? = null
  private var applicationId: String? = null
  private var chatId: String? = null
  private var roomId: String? = null
  /**
   * Null until the detail request succeeds, in which case the tracked friend and inviter fields
   * are sent as null.
   */
  private var conferenceInfo: ChatRoomDetail? = null

  /**
   * The interval equals the total, so only onFinish matters. After 60 s without an answer, the
   * dialog acts like a refusal but adds one miss instead of setting 3. onDestroyHook cancels the
   * timer so that it can't fire after dismissal.
   */
  private val timeoutTimer: CountDownTimer = object : CountDownTimer(60 * 1000, 60 * 1000) {
    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
      RxBus.post(ValueHolder(topic?.id, applicationId))
      incrementMissCallCount()
      dismissAllowingStateLoss()
      TopicJoinTracker.trackTopicEvent(
          "refuseVoiceChat",
          topic?.id,
          topic?.name,
          topic?.dateStarted,
          "超时",
          roomId = roomId,
          chatDuration = topic?.duration,
          topicSort = topic?.crowdType,
          friendId = conferenceInfo?.friendId,
          inviterId = conferenceInfo?.inviterId,
          inviteSource = conferenceInfo?.inviteSource,
      )
    }
  }

  /**
   * Every click ends in dismissal, whichever view was clicked. For accept, the dismissal follows
   * right after the permission request is issued, so the join runs from that request's callback.
   */
  private val buttonClickListener = object : GKOnClickListener() {
    override fun onViewClicked(i: Int, view: View) {
      when (i) {
        R.id.call_model_view -> {
          requestPermissionsAndStart(
              topic?.id,
              applicationId,
              chatId
          )
        }
        R.id.action_button -> {
          // Sets the count straight to 3, the value isMissCallLimitReached treats as the limit.
          incrementMissCallCount(3)
          TopicJoinTracker.trackTopicEvent(
              "refuseVoiceChat",
              topic?.id,
              topic?.name,
              topic?.dateStarted,
              "拒绝",
              roomId = roomId,
              chatDuration = topic?.duration,
              topicSort = topic?.crowdType,
              friendId = conferenceInfo?.friendId,
              inviterId = conferenceInfo?.inviterId,
              inviteSource = conferenceInfo?.inviteSource,
          )
          RxBus.post(ValueHolder(topic?.id, applicationId))
        }
      }

      dismissAllowingStateLoss()
    }
  }

  /**
   * Slides the avatar right and the title left by half the screen width, and lifts contentLayout
   * by half the incoming_dialog_height dimension, each over 500 ms with overshoot. Example: on a
   * 1080 px wide screen, the avatar moves +540 and the title -540. ViewPropertyAnimator starts on
   * the next frame without an explicit start. Only the content slide carries animatorListener, so
   * the accept animation plays after that slide ends.
   */
  private fun bindConfirmButton() {
    avatarView
        ?.animate()
        ?.translationX(DisplayUtils.getScreenWidth().toFloat() / 2)
        ?.setInterpolator(OvershootInterpolator())
        ?.setDuration(500)

    titleView
        ?.animate()
        ?.translationX(-DisplayUtils.getScreenWidth().toFloat() / 2)
        ?.setInterpolator(OvershootInterpolator())
        ?.setDuration(500)

    contentLayout
        ?.apply {
          val overflowHeight =
              this.resources.getDimensionPixelOffset(R.dimen.incoming_dialog_height)
          animate()
              .translationY(-overflowHeight.toFloat() / 2)
              .apply {
                interpolator = OvershootInterpolator()
                duration = 500
                setListener(animatorListener)
              }
        }
  }

  // Drops the stored miss-call record for the current topic.
  private fun bindMessageView() {
    topic?.apply {
      val topicId = this.id
      if (topicId != null) {
        val draftCache = missCallDraftCache
        // With no loaded record, a bare TopicItem for the id serves as the removal key and is kept
        // for later use. Because this runs as soon as permissions are granted, accepting clears
        // the miss history even when the join is blocked.
        val draft = missCallDraft ?: TopicItem(topicId).also { missCallDraft = it }
        draftCache?.removeItem(draft)
      }
    }
  }

  /**
   * Initialized at construction, so it is already set when onCreateContent calls
   * bindConfirmButton.
   */
  private val animatorListener: Animator.AnimatorListener =
      object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {}

        override fun onAnimationEnd(animation: Animator?) {
          acceptAnimation?.playAnimation()
        }

        override fun onAnimationCancel(animation: Animator?) {}

        override fun onAnimationStart(animation: Animator?) {}
      }

  /**
   * Needs the decoded topic, which is why readArguments calls it last but one; a null topic or id
   * leaves both fields null.
   */
  private fun restoreMissCallDraft() {
    topic?.id?.also {
      missCallDraftCache = JsonListStore("group_chat_miss_call_draft")
      missCallDraft = missCallDraftCache?.findItem(TopicItem(it))
    }
  }

  /**
   * Reverses what readArguments started, in the same pairs: flag, ringing, receiver, timer.
   */
  override fun onDestroyHook() {
    super.onDestroyHook()
    ConferenceHelper.setIncomingDialogShowing(false)
    context?.also {
      IncomingRingHelper.stopRinging(context)
      unregisterRingerReceiver(it)
    }
    timeoutTimer.cancel()
  }

  /**
   * Drops the view references; the entrance animations reach these views only through null-safe
   * calls.
   */
  override fun clearViews() {
    super.clearViews()
    avatarView = null
    contentLayout = null
    titleView = null
    refuseButton = null
    acceptAnimation = null
  }

  override fun onResume() {
    super.onResume()
    // Runs on every resume; fetchCallInfo itself skips the call while a request is in flight or
    // when the id is missing.
    fetchCallInfo(applicationId)
  }

  override fun onStart() {
    super.onStart()
    // Back presses and outside taps do not close the dialog; only the two buttons and the timeout
    // do.
    isCancelable = false
    dialog
        ?.window
        ?.setWindowAnimations(R.style.blind_date_conference_invitation_animation)
  }

  private fun fetchCallInfo(applicationId: String?) {
    if (applicationId.isNullOrEmpty() || requesting) {
      return
    }
    requesting = true
    // A failure is passed to IgnoreThrowableAction, which leaves conferenceInfo as it was.
    addSubscription(
        bindUntilDestroy(MaskedBallApi.fetchApplicationDetail(applicationId))
            .doAfterTerminate(
                Action0 { requesting = false }
            )
            .subscribe(
                Action1<ChatRoomDetail> { callInfo -> conferenceInfo = callInfo },
                IgnoreThrowableAction()
            )
    )
  }

  override fun onCreateContent(bundle: Bundle?) {
    super.onCreateContent(bundle)
    val rootView = findViewById<ConstraintLayout>(R.id.root_view)
    avatarView = findViewById(R.id.icon_add)
    titleView = findViewById<TextView>(R.id.title_view)?.apply {
      text = topic?.name
    }
    contentLayout = findViewById(R.id.content_layout)
    // The refuse button and the Lottie accept view share one listener, which tells them apart by
    // view id.
    refuseButton = findViewById<ImageView>(R.id.action_button)?.apply {
      setOnClickListener(buttonClickListener)
    }
    acceptAnimation = findViewById<LottieAnimationView>(R.id.call_model_view)?.apply {
      setOnClickListener(buttonClickListener)
    }

    bindConfirmButton()
  }

  /**
   * Restarts ringing whenever the ringer mode changes; a null context only stops it.
   */
  private val ringerReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      IncomingRingHelper.stopRinging(context)
      context?.let { IncomingRingHelper.startRinging(context) }
    }
  }

  /**
   * Reads from arguments rather than the bundle parameter. A Gson failure is only logged, which
   * leaves topic null, so the showing id, miss record and tracked topic fields are all null.
   */
  override fun readArguments(bundle: Bundle?) {
    super.readArguments(bundle)
    arguments?.also {
      try {
        topic = Gson().fromJson(it.getString("topic"), object : TypeToken<TopicDetail2>() {}.type)
      } catch (t: Exception) {
        DebugLog.debug("IncomingDialogFragment", t.message)
      }
      applicationId = it.getString("application-id")
      chatId = it.getString("chat-id")
      roomId = it.getString("room-id")
    }
    // Recorded before the flag is raised, so isShowing compares against this dialog's topic.
    showingTopicId = topic?.id
    ConferenceHelper.setIncomingDialogShowing(true)


    context?.apply {
      IncomingRingHelper.startRinging(this)
      registerRingerReceiver(this)
    }
    timeoutTimer.start()

    restoreMissCallDraft()
    reportIncomingCall(topic)
  }

  private fun registerRingerReceiver(context: Context) {
    // Unregistered in onDestroyHook; the ringing it controls is started just before in
    // readArguments.
    context.registerReceiver(ringerReceiver, IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION))
  }

  private fun unregisterRingerReceiver(context: Context) {
    context.unregisterReceiver(ringerReceiver)
  }

  override fun getLayoutId(): Int {
    return R.layout.layout_incoming_dialog
  }

  /**
   * Returns silently if any id is null or empty. Both a denied request and an error from the
   * request show the same settings toast.
   */
  private fun requestPermissionsAndStart(
      topicId: String?,
      applicationId: String?,
      chatId: String?
  ) {
    if (topicId.isNullOrEmpty() || applicationId.isNullOrEmpty() || chatId.isNullOrEmpty()) return
    PermissionRequester.requestPermissions(
        this,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    ).subscribe(
        Action1<Boolean> {
          if (it) {
            bindMessageView()
            // A running topic conference or a joined blind date blocks the join, as does an active
            // call below; the miss record is already removed by then.
            if (ConferenceHelper.currentConference != null ||
                BlindDateConferenceHelper.joined
            ) {
              showToast("其他聚会正在连麦中，挂断后可连麦此聚会")
              return@Action1
            }
            if (CallConferenceHelper.currentCall != null) {
              showToast("你正在通话中，请先结束通话")
              return@Action1
            }
            ConferenceHelper
                .joinConference(
                    topicId = topicId,
                    applicationId = applicationId,
                    chatId = chatId,
                    pageName = "接听"
                )
          } else {
            showToast("请打开手机系统的设置，授权「递爪」访问麦克风")
          }
        },
        Action1<Throwable> { showToast("请打开手机系统的设置，授权「递爪」访问麦克风") }
    )
  }



  // A null count bumps the stored miss count by one; otherwise the count is set outright.
  private fun incrementMissCallCount(num: Int? = null) {
    topic?.apply {
      val id = this.id
      if (id == null) return
      val cache = missCallDraftCache
      // The loaded record serves as the lookup key. When the store is missing or the lookup yields
      // nothing, a fresh TopicItem for the id is used instead, so the count starts from its
      // default order. Example: a stored order of 1 becomes 2 on a timeout.
      val draft = cache?.findItem(missCallDraft) ?: TopicItem(id)
      missCallDraft = draft
      missCallDraft
          ?.apply {
            if (num == null) {
              order += 1
            } else {
              order = num
            }
            // Written back only when the store was opened; otherwise the change lives only in
            // missCallDraft.
            cache
                ?.putItem(this)
          }
    }
  }

  /**
   * Fills the inherited trackParams with the topic's data and sends it. The scene is set only for
   * "guide" topics and otherwise keeps its earlier value.
   */
  private fun reportIncomingCall(s: TopicDetail2?) {
    if (s?.topicType == "guide") {
      trackParams.scene = "quick_enroll"
    }
    trackParams.pageName = "接听"
    trackParams.topicId = s?.id
    trackParams.topicName = s?.name
    trackParams.startTime = s?.dateStarted
    trackParams.chatDuration = s?.duration
    trackParams.track()
  }
}
