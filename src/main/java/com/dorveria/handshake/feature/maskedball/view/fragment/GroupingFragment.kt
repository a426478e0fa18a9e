/*
 * Shows a grouping wait screen that runs a 20-second progress countdown while it checks an
 * application's status over the network and switches between waiting, done and failure views. A
 * 100 ms timer drives the progress and the subtitle count. When the countdown ends, handleEnded
 * either reports the group as done, if a talking status already arrived, or starts polling, which
 * retries every 10 seconds up to five times. Bus events can mark the screen finished, which halts
 * the timer and retries, or can trigger an immediate poll for the same application. The flags
 * finished, stopped, matched and requesting are shared by these paths and gate each of them, and
 * progress and retry count are saved with the state so a recreated screen can resume the
 * countdown.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.resource.holder.ResIdHolder
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as ErrorHandler
import com.dorveria.handshake.common.html.toColorArg as getColorString
import com.dorveria.handshake.common.html.setStringRes as setTextWithFormat
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.maskedball.controller.helper.GroupingHelper
import com.dorveria.handshake.feature.maskedball.model.SaTopic
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag
import com.dorveria.handshake.feature.maskedball.model.event.PlaceholderEventI
import com.dorveria.handshake.feature.visitor.ListenParlorRoomHelper
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.ApplicationApi
import com.dorveria.handshake.model4.ChatRoomDetail
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import rx.Observable
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.min
import com.nostra13.universalimageloader.core.ImageLoader
import io.reactivex.Flowable

class GroupingFragment : FDFragment(), BackPressHandler {

    private var titleView9: TextView? = null
    private var subtitleView: TextView? = null
    private var iconView: ImageView? = null
    private var cancelButton: TextView? = null
    private var avatarView: ImageView? = null
    private var descriptionLayout: LinearLayout? = null
    private var descriptionView: TextView? = null
    private var matched: Boolean? = null
    private var finished: Boolean? = null
    private var application: ChatRoomDetail? = null
    private var applicationId: String? = null
    /**
     * Counts the timer ticks since the countdown began. Each tick is 100 ms, so 200 ticks reach
     * the 20-second end that isProgressComplete tests. It is atomic because the timer increments
     * it off the main thread.
     */
    private var progress: AtomicInteger = AtomicInteger(0)
    /**
     * Counts the retries scheduled so far. retryPolling caps it at MAX_RETRY_COUNT, and
     * onSaveState saves it.
     */
    private var retryCount: AtomicInteger = AtomicInteger(0)
    private var timerDisposable: Disposable? = null
    private var retryDisposable: Disposable? = null
    private var dataLoaded: Boolean = false
    /**
     * Set once a talking or failure status arrives. After that, pollStatus and the PairWithFlag
     * filter ignore further polling requests.
     */
    private var stopped: Boolean = false
    /**
     * True while a fetch from pollStatus is in flight, so overlapping requests are dropped. It is
     * cleared when that fetch ends, whether it succeeded or failed.
     */
    private var requesting: Boolean = false
    /**
     * True only while the waiting view is shown. The other paths switch to the done view from the
     * waiting view, never from the failure view.
     */
    private var waitingVisible: Boolean? = null
    private var helper: ListenParlorRoomHelper? = null
    private var animationView: LottieAnimationView? = null

    /**
     * Bounds of the number shown in the subtitle. Both stay 1 unless onReadArguments sets them
     * from the count argument.
     */
    private var startProgress: Int = 1
    private var targetProgress: Int = 1
    /**
     * Lookup table indexed by the count argument to pick targetProgress. Any count past the last
     * index uses the final entry.
     */
    private val binomialCounts = intArrayOf(
        1, 1, 1, 1, 1, 1, 1, 252, 252, 252, 252,
        462, 792, 1287, 2002, 3003, 4368, 6188, 8568, 11628,
        15504, 20349, 26334, 33649, 42504, 53130, 65780, 80730,
        98280, 118755, 142506
    )

    override fun onInitViews(args: Bundle?) {
        super.onInitViews(args)

        iconView = findView(R.id.image_view_icon) as ImageView?
        animationView = findView(R.id.animation_view) as LottieAnimationView?
        avatarView = findView(R.id.image_view_avatar) as ImageView?
        titleView9 = findView(R.id.text_view) as TextView?
        subtitleView = findView(R.id.text_view_subtitle) as TextView?
        cancelButton = findView(R.id.button_cancel) as TextView?
        cancelButton?.setOnClickListener(
            object : GKOnClickListener() {
                override fun onViewClicked(id: Int, view: View) {
                    setupBackButton()
                }
            }
        )
        descriptionLayout = findView(R.id.layout_description) as LinearLayout?
        descriptionView = findView(R.id.text_view_description) as TextView?
        setupCloseButton()
    }

    private fun setupCloseButton() {
        // Counts 3 to 6 open straight on the done view. Any other count, including a missing one
        // that reads as 0, shows the waiting view. The timer starts in every case.
        val lastQuestion = arguments?.getInt(COUNT_KEY) ?: 0
        when (lastQuestion) {
            in 0..2 -> showWaitingState()
            in 3..6 -> showDoneState()
            else -> showWaitingState()
        }
        startProgressTimer()
    }

    private fun setupBackButton() {
        // Posts a ResIdHolder on the bus. The cancel button uses it, and so does retryPolling once
        // the retries run out.
        RxBus.post(ResIdHolder())
    }

    override fun onBackPressed(): Boolean {
        popBackStackCount(1)
        return true
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        // Any PlaceholderEventI marks the screen finished, whichever application it concerns.
        addSubscription(
            bindToLifecycle(RxBus.observe(PlaceholderEventI::class.java))
                .subscribe({ onFinishedEvent() }, ErrorHandler())
        )
        // A PairWithFlag event triggers an immediate poll only if it names this application and no
        // final status has arrived yet.
        addSubscription(
            bindToLifecycle(RxBus.observe(PairWithFlag::class.java))
                .filter { it.applicationId == applicationId && !stopped }
                .subscribe({ e ->
                    if (e.applicationId != null) {
                        pollStatus()
                    }
                }, ErrorHandler())
        )
    }

    /**
     * Handles the talking status by stopping polling and recording the match. If the 20 seconds
     * have already passed, the group is reported done now. Otherwise the timer keeps running, and
     * handleEnded reports the group done when the countdown ends.
     */
    private fun onTalking() {
        stopped = true
        if (finished == true) {
            return
        }
        if (waitingVisible == true) {
            showDoneState()
        }
        matched = true
        if (isProgressComplete()) {
            GroupingHelper.onGroupingDone(applicationId)
            disposeTimer()
        }
        disposeRetry()
    }

    /**
     * Disposing both the timer and the pending retry means handleEnded and scheduled polls never
     * run after this.
     */
    private fun onFinishedEvent(){
        finished = true
        if (waitingVisible == true) {
            showDoneState()
        }
        disposeTimer()
        disposeRetry()
    }

    /**
     * Runs once when the countdown ends. A match seen earlier reports the group done. Otherwise it
     * polls, and any status that is neither talking nor group_failure then leads into
     * retryPolling.
     */
    private fun handleEnded() {
        if (finished == true) {
            return
        }
        if (waitingVisible == true) {
            showDoneState()
        }
        if (matched == true) {
            GroupingHelper.onGroupingDone(applicationId)
            disposeRetry()
            disposeTimer()
        } else {
            pollStatus()
        }
    }

    private fun isProgressComplete(): Boolean {
        // Example: 200 ticks give 200 * 100 = 20000, which meets PROGRESS_MAX_VALUE.
        return progress.get() * 100 >= PROGRESS_MAX_VALUE
    }

    private fun pollStatus() {
        // Returns without fetching if a final state was reached, the id is missing or a request is
        // already running. Any status other than talking or group_failure goes to retryPolling,
        // which does nothing before the countdown ends.
        if (finished == true || stopped) {
            return
        }
        val id = applicationId ?: return
        if (requesting) {
            return
        }
        requesting = true
        addSubscription(
            bindToLifecycle(fetchApplication(id))
                .doAfterTerminate {
                    // Cleared on success and on error alike, so a failed fetch does not block
                    // later polls.
                    requesting = false
                }
                .subscribe(
                    { t ->
                        when (t.status) {
                            "talking" -> onTalking()
                            "group_failure" -> {
                                showFailureState(t.statusDesc)
                                // For a parlor topic with a non-empty id, the room and its name
                                // are handed to the helper as the pending room.
                                if (t.topic.templateType == "parlor") {
                                    val roomId = t.topic?.id
                                    val roomTitle = t.topic?.name
                                    if (!roomId.isNullOrEmpty()) {
                                        helper?.setPendingRoom(roomId, roomTitle)
                                    }
                                }
                            }
                            else -> retryPolling()
                        }
                    },
                    ErrorHandler()
                )
        )
    }

    override fun onResume() {
        super.onResume()
        // A failed load is tried again on each resume until one succeeds.
        loadIfNeeded()
    }

    /**
     * The one-time description load and the status poll both use this request, run on the io
     * scheduler.
     */
    private fun fetchApplication(id: String): Observable<ChatRoomDetail> {
        return RetrofitClient.getInstance().create(ApplicationApi::class.java)
            .getApplication(null, id)
            .subscribeOn(Schedulers.io())
    }

    private fun updateProgressText() {
        val target = targetProgress
        val start = startProgress
        // The subtitle is updated only when the target exceeds the start. Counts 0 to 6 map to 1,
        // so this method never changes their subtitle.
        if (target > start) {
            // Interpolates from start to target as progress moves from 0 to 200 ticks. Example:
            // target 252, start 1 and 100 ticks give 1 + 10000 / 20000 * 251 = 126.5, shown as
            // 126.
            val value =
                start.toFloat() + (progress.get() * HUNDRED_PERCENT_VALUE).toFloat() / PROGRESS_MAX_VALUE * (target - start)
            subtitleView?.setTextWithFormat(R.string.grouping_subtitle, getColorString(R.color.color_primary), value.toInt())
        }
    }

    private fun showWaitingState() {
        waitingVisible = true
        backButton?.visibility = View.VISIBLE
        titleView9?.text = getString(R.string.grouping_hint)
        cancelButton?.visibility = View.GONE
        updateProgressText()
        iconView?.setImageResource(R.drawable.ic_group_grouping)
        // Cancels any running animation before loading the looping grouping animation.
        animationView?.run {
            if (isAnimating()) {
                cancelAnimation()
            }
            clearAnimation()
            setAnimation("grouping.json")
            setRepeatCount(LottieDrawable.INFINITE)
            playAnimation()
        }
        avatarView?.run {
            visibility = View.VISIBLE
            // Posted so the view has been measured and half its measured width is known when the
            // image options are built. A missing avatar argument loads nothing.
            post {
                arguments?.getString(AVATAR_KEY)?.let {
                    ImageLoader.getInstance().displayImage(
                        it,
                        avatarView,
                        BitmapUtils.buildOptions(avatarView?.let { view -> view.measuredWidth / 2 } ?: 0)
                    )
                }
            }
        }
    }

    private fun loadIfNeeded() {
        // dataLoaded is set only on success, so a failed load is tried again on the next resume.
        if (!dataLoaded) {
            loadApplication()
        }
    }

    private fun loadApplication() {
        val id = applicationId
        if (id == null || id.isEmpty()) {
            return
        }
        addSubscription(
            bindToLifecycle(fetchApplication(id))
                .subscribe(
                    { t ->
                        application = t
                        dataLoaded = true
                        // The description box is hidden when the detail has no group message.
                        updateDescription()
                    },
                    ErrorHandler()
                )
        )
    }

    private fun parseSaTopic() {
        // Reads the topic JSON written by newInstance and sends one tracking event with its
        // fields. Nothing is tracked when that argument is absent.
        arguments?.getString(SA_TOPIC_KEY)?.let { json ->
            Gson().fromJson(json, SaTopic::class.java)?.let {
                tracker.run {
                    pageName = "匹配房间"
                    topicId = it.id
                    topicName = it.name
                    topicSort = it.topicType
                    startTime = it.startDate
                    chatDuration = it.duration
                }
                tracker.track()
            }
        }
    }

    private fun showDoneState() {
        waitingVisible = false
        // The done view hides the back button and the avatar and plays the done animation once,
        // because its repeat count is 0.
        backButton?.visibility = View.GONE
        avatarView?.visibility = View.GONE
        titleView9?.text = getString(R.string.grouping_hint_completed)
        subtitleView?.text = getString(R.string.grouping_subtitle_completed)
        cancelButton?.visibility = View.GONE
        animationView?.run {
            if (isAnimating()) {
                cancelAnimation()
            }
            clearAnimation()
            setAnimation("group_done.json")
            setRepeatCount(0)
            playAnimation()
        }
    }

    private fun updateDescription() {
        descriptionLayout?.run {
            var hide = false
            if (application?.groupMsg.isNullOrEmpty()) {
                hide = true
            } else {
                descriptionView?.text = application?.groupMsg
            }
            visibility = if (hide) View.GONE else View.VISIBLE
        }
    }

    private fun startProgressTimer() {
        // At most one timer exists at a time. disposeTimer clears the field, so a later call here
        // can start a new timer.
        if (timerDisposable == null) {
            timerDisposable = Flowable.interval(TIMER_INTERVAL, TimeUnit.MILLISECONDS)
                .doOnNext {
                    // Progress is counted on the interval's own thread, before backpressure, so
                    // ticks are not lost when the main thread lags. Only the latest tick is
                    // delivered for the UI update.
                    progress.incrementAndGet()
                }
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    updateProgressText()
                    // Completion is checked on every delivered tick.
                    onProgressComplete()
                }, { throwable ->
                    DebugLog.error(javaClass.name, throwable.message)
                }, {
                })
        }
    }

    private fun retryPolling() {
        if (finished == true) {
            return
        }
        // Retries only after the countdown has ended without a match; earlier calls return without
        // scheduling. Example: after five retries 10 seconds apart, the sixth call shows a toast
        // and posts the back event instead.
        if (isProgressComplete() && matched != true) {
            if (retryCount.get() >= MAX_RETRY_COUNT) {
                showShortToast("分房间失败")
                setupBackButton()
            } else {
                retryCount.incrementAndGet()
                // Any pending retry is dropped first, so at most one is ever scheduled.
                disposeRetry()
                retryDisposable = Flowable.timer(RETRY_INTERVAL, TimeUnit.SECONDS)
                    .onBackpressureDrop()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        pollStatus()
                    }, { throwable ->
                        DebugLog.error(javaClass.name, throwable.message)
                    }, {
                    })
            }
        }
    }

    private fun showFailureState(hint: String?) {
        // stopped is set before the finished check, so polling halts even when the screen is
        // already finished.
        stopped = true
        if (finished == true) {
            return
        }
        waitingVisible = false
        avatarView?.visibility = View.GONE
        iconView?.setImageResource(R.drawable.ic_group_timeout)
        titleView9?.text = getString(R.string.grouping_hint_failure)
        subtitleView?.text = hint
        cancelButton?.visibility = View.VISIBLE
        animationView?.run {
            if (isAnimating()) {
                cancelAnimation()
            }
            clearAnimation()
            // Replaces the animation with a plain failure color.
            setImageResource(R.color.grouping_failure_background)
        }
        disposeTimer()
        disposeRetry()
    }

    private fun pauseAnimation() {
        animationView?.run {
            if (isAnimating()) {
                cancelAnimation()
            }
        }
    }

    override fun clearViews() {
        super.clearViews()
        // Stops a running animation when the views are cleared.
        pauseAnimation()
    }

    /**
     * Saving the ticks and the retry count lets onReadArguments restore them, so a recreated
     * screen continues the countdown instead of restarting it.
     */
    override fun onSaveState(bundle: Bundle?) {
        super.onSaveState(bundle)
        bundle?.run {
            putInt(PROGRESS_KEY, progress.get())
            putInt(RETRY_NUMBER_KEY, retryCount.get())
        }
    }

    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)
        applicationId = arguments?.getString(APPLICATION_ID_KEY)
        arguments?.getInt(COUNT_KEY)?.let {
            // Example: count 8 gives a target of 252, and count 40 exceeds index 30, so it uses
            // 142506. Every entry is at least 1, so startProgress is always 1.
            targetProgress = if (it > binomialCounts.size - 1) binomialCounts[binomialCounts.size - 1] else binomialCounts[it]
            startProgress = min(1, targetProgress)
        }
        // Reads progress and retry count from args under the keys that onSaveState writes. A key
        // that is absent reads as 0.
        if (null != args) {
            progress = AtomicInteger(args.getInt(PROGRESS_KEY))
        }
        if (null != args) {
            retryCount = AtomicInteger(args.getInt(RETRY_NUMBER_KEY))
        }
        helper = ListenParlorRoomHelper()
        parseSaTopic()
    }

    override fun onReset() {
        super.onReset()
        // Stops the timer and any scheduled retry when the fragment is reset.
        disposeTimer()
        disposeRetry()
    }

    private fun onProgressComplete() {
        // The timer is disposed right after handleEnded, so the end of the countdown is handled
        // only once.
        if (isProgressComplete()) {
            handleEnded()
            disposeTimer()
        }
    }

    private fun disposeTimer() {
        // Nulls the field after disposing, and a second call while the field is null does nothing.
        timerDisposable?.run {
            if (!isDisposed) {
                dispose()
            }
            timerDisposable = null
        }
    }

    private fun disposeRetry() {
        retryDisposable?.run {
            if (!isDisposed) {
                dispose()
            }
            retryDisposable = null
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_grouping
    }

    override fun getAnimationAttrs(): IntArray {
        return IntArray(4)
    }

    companion object {

        /**
         * Countdown length in milliseconds, reached after 200 timer ticks of 100 ms.
         */
        private const val PROGRESS_MAX_VALUE = 20 * 1000       // 20 秒
        /**
         * Seconds to wait before each retry.
         */
        private const val RETRY_INTERVAL = 10L
        /**
         * Milliseconds per timer tick.
         */
        private const val TIMER_INTERVAL = 100L
        private const val HUNDRED_PERCENT_VALUE = 100
        private const val MAX_RETRY_COUNT = 5
        private const val PROGRESS_KEY = "progress_key"
        private const val RETRY_NUMBER_KEY = "retry_number_key"
        private const val APPLICATION_ID_KEY = "application_id_key"
        private const val COUNT_KEY = "count_key"
        private const val AVATAR_KEY = "avatar_key"
        private const val SA_TOPIC_KEY = "sa_topic_key"

        /**
         * The topic is stored in the bundle as a JSON string, which parseSaTopic reads back.
         */
        fun newInstance(applicationId: String, count: Int, avatar: String?, topic: SaTopic?): GroupingFragment {
            val fragment = GroupingFragment()
            val bundle = Bundle().apply {
                putInt(COUNT_KEY, count)
                putString(AVATAR_KEY, avatar)
                putString(APPLICATION_ID_KEY, applicationId)
                topic?.let {
                    putString(SA_TOPIC_KEY, Gson().toJson(it))
                }
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
