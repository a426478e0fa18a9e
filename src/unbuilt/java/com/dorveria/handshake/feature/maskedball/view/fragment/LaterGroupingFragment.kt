/*
 * Shows a waiting screen while the user is being placed into a chat for a topic, then hands off
 * either to a conference or to a failure page. onReadArguments reads the bundle built by
 * newInstance. Unless the fragment is restored after a finished grouping, it then either waits on
 * a known chat id or asks the server for room info. Both outcomes end in onGroupingDone or
 * showGroupFailed, which post a ChatStateRequest, set isDone and emit on pendingSubject so that
 * any pending request ends. The Lottie view loops while waiting, and at the end of its one-shot
 * finishing animation the conference starts.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.html.DisplayUtils as ScreenUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.backstack.BackStackManager
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag as ChatStateRequest
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender as InvitationSender
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallApi as RemarkApi
import com.dorveria.handshake.model4.ChatDistribution as ChatResponse
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as ApiErrorHandler
import com.dorveria.handshake.analytics.bundle.BitmapUtils as ImageOptionsFactory
import rx.Observable
import rx.functions.Action1
import rx.functions.Func1
import rx.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

class LaterGroupingFragment : FDFragment(), BackPressHandler {

    companion object {
        /**
         * Builds the argument bundle that onReadArguments, trackScreen and showGroupFailed read
         * back by the same keys. A null chatDuration is stored as 0. Leaving chatId null makes the
         * fragment ask the server for a room instead of using a known chat.
         */
        fun newInstance(topicId: String, applicationId: String, avatarUrl: String?, emUserName: String?,
                        topicName: String?, topicSort: String?, startTime: String?, chatDuration: Int?,
                        chatId: String? = null): LaterGroupingFragment {
            val fragment = LaterGroupingFragment()

            val arguments = Bundle()
            arguments.putString("topic_id", topicId)
            arguments.putString("application_id", applicationId)
            arguments.putString("avatar_url", avatarUrl)
            arguments.putString("em_user_name", emUserName)
            arguments.putString("topic_name", topicName)
            arguments.putString("topic_sort", topicSort)
            arguments.putString("start_time", startTime)
            arguments.putInt("chat_duration", chatDuration ?: 0)
            arguments.putString("chat_id", chatId)
            fragment.arguments = arguments

            return fragment
        }
    }

    private var topicId: String? = null
    private var chatId: String? = null
    private var applicationId: String? = null
    private var emUserName: String? = null

    private var avatarUrl: String? = null
    private var isHandled: Boolean = false
    private var isDone: Boolean = false
    // Emits once grouping has finished, so that pending grouping requests stop.
    private val pendingSubject: PublishSubject<Void> = PublishSubject.create()

    private var lottieView: LottieAnimationView? = null
    private var avatarView : ImageView? = null

    private var imageOptions: DisplayImageOptions? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_grouping
    }

    override fun getClassName(): String {
        // Appends the topic id from the arguments, so instances for different topics get different
        // names; a missing id shows up as the text null.
        return "${LaterGroupingFragment::class.java.name}@topic:${arguments?.getString("topic_id")}"
    }

    override fun getAnimationAttrs(): IntArray {
        return IntArray(4)
    }

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)
        arguments?.apply {
            topicId = getString("topic_id")
            chatId = getString("chat_id")
            applicationId = getString("application_id")
            avatarUrl = getString("avatar_url")
            emUserName = getString("em_user_name")
        }

        // Restores the flag that onSaveState wrote, which is true only once grouping finished.
        savedInstanceState?.let { isHandled = it.getBoolean("isHandled") }

        // Takes 19% of the screen width, truncated to an int, then halves it for the image
        // options; for example, a 1080 px screen gives 205, and 102 is passed.
        val screenWidth = (ScreenUtils.getScreenWidth() * 0.19f).toInt()
        val placeholderDrawable = resources.getDrawable(R.drawable.result_male_portrait_placeholder, null)

        imageOptions = ImageOptionsFactory.create(screenWidth / 2, placeholderDrawable, placeholderDrawable)

        // isHandled is set before any request. Only a finished grouping is kept across recreation
        // in onSaveState, so a restored fragment does not start grouping a second time. If there is no chatId and
        // either topicId or applicationId is missing, nothing is sent and the flag stays false.
        if (!isHandled) {
            if (!chatId.isNullOrEmpty()) {
                isHandled = true
                // A chat id is already known, so no request is sent: after three seconds, bound to
                // the lifecycle, grouping is treated as done with that id.
                addSubscription(bindLifecycle(Observable.timer(3, TimeUnit.SECONDS))
                        .subscribe(Action1{ onGroupingDone(chatId!!) }, ErrorAction()))
            } else if (!topicId.isNullOrEmpty() && !applicationId.isNullOrEmpty()) {
                isHandled = true
                // With no chat id, the server is asked for room info; this first attempt has no
                // delay.
                sendGroupingRequest(topicId!!, applicationId!!, emUserName)
            }
        }

        trackScreen()
    }

    override fun onSaveState(outState: Bundle?) {
        super.onSaveState(outState)
        outState?.putBoolean("isHandled", isDone)
    }

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)
        // lottieView and avatarView stay null if the layout lacks these ids, and every later use
        // goes through a null-safe call.
        lottieView = findViewById(R.id.image_view_grouping) as LottieAnimationView?
        avatarView = findViewById(R.id.image_view_avatar) as ImageView?
        avatarView?.let {
            ImageLoader.getInstance().displayImage(avatarUrl, it, imageOptions)
        }
        // Each view creation starts in the looping waiting state, whatever isDone holds.
        showGroupingState()
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        // Stops the animation before dropping the view references, so nothing keeps playing on a
        // detached view.
        lottieView?.let { stopAnimation(it) }
        lottieView = null
        avatarView = null
    }

    /**
     * Copies topic data from the fields and arguments into screenViewHelper, then reports the
     * screen once per onReadArguments call.
     */
    private fun trackScreen() {
        screenViewHelper.pageName = "抢空位"
        screenViewHelper.pageType = "正在进行"
        screenViewHelper.topicId = topicId
        screenViewHelper.topicName = arguments?.getString("topic_name")
        screenViewHelper.topicSort = arguments?.getString("topic_sort")
        screenViewHelper.startTime = arguments?.getString("start_time")
        screenViewHelper.chatDuration = arguments?.getInt("chat_duration")
        screenViewHelper.track()
    }

    override fun onBackPressed(): Boolean {
        // The back press always goes through BackStackManager, closing this page when no topic page is found.
        return BackStackManager.popBackStack(topicId, arguments?.getString("topic_name"), closeCurrent = true)
    }

    /**
     * The timer delays the room lookup: 0 seconds at first, 5 seconds on a retry. flatMap swaps in
     * the API call, and takeUntil drops the result if grouping has already ended.
     */
    private fun sendGroupingRequest(topicId: String, applicationId: String, emUserName: String?, isRetry: Boolean = false) {
        addSubscription(bindLifecycle(Observable.timer(getDelaySeconds(isRetry), TimeUnit.SECONDS)
                .flatMap(Func1<Long, Observable<ChatResponse>> { RemarkApi.fetchRoomInfo(applicationId) }))
                .takeUntil(pendingSubject)
                .subscribe(Action1{
                    // A response counts as a match only when it is distributed and carries a
                    // non-empty chat id, so the !! that follows cannot fail.
                    if (checkChatAvailable(it)) {
                        onGroupingDone(it!!.chatId)
                    } else {
                        showGroupFailed(topicId)
                    }
                }, object : ApiErrorHandler(this@LaterGroupingFragment) {
                    override fun onError(code: Int, error: ApiError?) {
                        // Only a 400 with this error code triggers a retry, which passes isRetry
                        // true and so waits five seconds. Retries continue for as long as the
                        // server answers this way. Any other error goes to the base handler and
                        // then to the failure page.
                        if (code == 400 && error?.code == "grouping_retry_soon") {
                            sendGroupingRequest(topicId, applicationId, emUserName, true)
                        } else {
                            super.onError(code, error)
                            showGroupFailed(topicId)
                        }
                    }
                }))
    }

    /**
     * With the default arguments, the avatar shows and the waiting animation loops forever. With
     * grouped true, the avatar is hidden and the finishing animation plays once. Only the end of
     * that finishing animation leads on to the conference.
     */
    private fun showGroupingState(grouped: Boolean = false, chatId: String? = null) {
        if (grouped) {
            avatarView?.visibility = View.GONE
            lottieView?.let { view ->
                stopAnimation(view)
                view.setAnimation("group_done.json")
                view.setRepeatCount(0)
                view.playAnimation()
                view.addAnimatorListener(object : EmptyAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        // The fields are copied into locals because Kotlin cannot smart-cast
                        // mutable properties after the null-or-empty checks.
                        val topicId = this@LaterGroupingFragment.topicId
                        val applicationId = this@LaterGroupingFragment.applicationId
                        // If any id is missing or empty, the animation simply ends and no
                        // conference starts.
                        if (!topicId.isNullOrEmpty() && !applicationId.isNullOrEmpty() && !chatId.isNullOrEmpty()) {
                            launchConference(topicId, applicationId, chatId, emUserName)
                        }
                    }
                })
            }
        } else {
            avatarView?.visibility = View.VISIBLE
            lottieView?.let { view ->
                stopAnimation(view)
                view.setAnimation("grouping.json")
                view.setRepeatCount(ValueAnimator.INFINITE.toInt())
                view.playAnimation()
            }
        }
    }

    private fun launchConference(topicId: String, applicationId: String, chatId: String, emUserName: String?) {
        // The join message is sent first and its result is not waited for; the conference starts
        // right away.
        sendJoinNotice(chatId, emUserName)
        ConferenceHelper.startConference(topicId = topicId, applicationId = applicationId, chatId = chatId)
    }

    /**
     * Setting isDone makes onSaveState store true, so a recreated fragment does not group again.
     * Emitting on pendingSubject ends any request still in flight.
     */
    private fun onGroupingDone(chatId: String) {
        EventBus.post(ChatStateRequest(topicId, applicationId))
        isDone = true
        pendingSubject.onNext(null)
        showGroupingState(true, chatId)
    }

    /**
     * Does the same bookkeeping as onGroupingDone but stops the animation instead of switching it,
     * then shows the failure page with the topic data from the arguments.
     */
    private fun showGroupFailed(topicId: String, chatId: String? = null) {
        EventBus.post(ChatStateRequest(topicId, applicationId))
        isDone = true
        pendingSubject.onNext(null)
        lottieView?.let { stopAnimation(it) }
        GroupFailedFragment.create(
                topicId,
                chatId,
                arguments?.getString("topic_name"),
                arguments?.getString("topic_sort"),
                arguments?.getString("start_time"),
                arguments?.getInt("chat_duration")
        ).show()
    }

    private fun sendJoinNotice(chatId: String, emUserName: String?) {
        // The message text is the user name followed by a fixed suffix. Success is ignored, and
        // errors go to ErrorAction; this subscription is not tied to the fragment's lifecycle.
        InvitationSender.sendMessage(chatId, "${emUserName}进来了").subscribe(Action1<Boolean> { }, ErrorAction())
    }

    private fun checkChatAvailable(chat: ChatResponse?): Boolean {
        // A null response fails the check through the == true comparison, after which chat is
        // smart-cast to non-null for the chat id test.
        return chat?.isDistributed == true && !chat.chatId.isNullOrEmpty()
    }

    private fun stopAnimation(view: LottieAnimationView) {
        // cancelAnimation runs only while playing. clearAnimation then also clears any view
        // animation attached to the view.
        if (view.isAnimating()) {
            view.cancelAnimation()
        }
        view.clearAnimation()
    }

    // A retried request waits five seconds, the first one is sent at once.
    private fun getDelaySeconds(isRetry: Boolean): Long {
        return if (isRetry) 5L else 0L
    }

    /**
     * Gives no-op bodies for all four callbacks, so the anonymous subclass in showGroupingState
     * overrides only onAnimationEnd.
     */
    private open class EmptyAnimatorListener: Animator.AnimatorListener {
        override fun onAnimationRepeat(p0: Animator?) { }

        override fun onAnimationEnd(p0: Animator?) { }

        override fun onAnimationCancel(p0: Animator?) { }

        override fun onAnimationStart(p0: Animator?) { }
    }

}
