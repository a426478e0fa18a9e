/*
 * Shows a waiting animation while a seat is secured for a topic, then either plays a completion
 * animation and joins the conference, or hands over to a failure page. onReadArguments starts the
 * work at most once: with a chat id it waits three seconds and reports success; with topic and
 * application ids it fetches the room info, retrying after five seconds on one specific 400 error.
 * The handled flag, saved in onSaveState, keeps a recreated fragment from starting again, and
 * stopSignal ends the pending request once a result is shown.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.animation.Animator
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorveria.handshake.R
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import com.dorveria.handshake.model4.ChatDistribution
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.backstack.BackStackManager
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallApi
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag
import rx.Observable
import rx.functions.Action1
import rx.functions.Func1
import rx.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class GroupingFragment2 : FDFragment(), BackPressHandler {

    private var topicId: String? = null
    private var chatId: String? = null
    private var applicationId: String? = null
    private var avatarUrl: String? = null
    private var emUserName: String? = null

    private var animationView: LottieAnimationView? = null
    private var avatarView: ImageView? = null

    private var avatarOptions: DisplayImageOptions? = null

    /**
     * Set once a grouping path has started; it is saved and read back so a recreated fragment does
     * not start a second timer or request.
     */
    private var handled: Boolean = false

    /**
     * Emits when a result is shown; the chain in requestGrouping ends on it through takeUntil, so
     * no later response produces another result.
     */
    private val stopSignal = PublishSubject.create<Void>()

    /**
     * Appends the topic id from the arguments, so the name differs for each topic.
     */
    override fun getClassName(): String
            = "${GroupingFragment2::class.java.name}@topic:${arguments?.getString("topic_id")}"

    override fun getLayoutId(): Int {
        return R.layout.fragment_topic_grouping
    }

    override fun clearViews() {
        super.clearViews()

        // Stops any running animation before the view references are dropped.
        animationView?.let{ resetAnimation(it) }
        animationView = null
        avatarView = null
    }

    override fun getAnimationAttrs(): IntArray? {
        return IntArray(4)

    }

    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)

        arguments?.run {
            topicId = getString("topic_id")

            chatId = getString("chat_id")
            applicationId = getString("application_id")

            avatarUrl = getString("avatar_url")
            emUserName = getString("em_user_name")
        }

        if (args != null) {
            // getBoolean gives false when the key is absent, so a bundle without it resets handled
            // to false.
            handled = args.getBoolean("isHandled")
        }

        // The avatar is 19% of screen width; on a 1080-pixel screen that is 205 pixels, and the
        // integer half, 102, goes to buildOptions.
        val avatarSize = (DisplayUtils.getScreenWidth() * 0.19f).toInt()
        val placeholder = resources.getDrawable(R.drawable.profile_brief_default, null)
        avatarOptions = BitmapUtils.buildOptions(avatarSize / 2, placeholder, placeholder)

        if (!handled) {
            if (!chatId.isNullOrEmpty()) { // 有聊天番号
                // A known chat id means the seat is already secured, so success is shown after
                // three seconds without any request.
                handled = true

                addSubscription(bindToLifecycle(Observable.timer(3L, TimeUnit.SECONDS))
                        .subscribe(Action1<Long> {
                            showGroupDone(chatId!!)
                        }, IgnoreThrowableAction()))
            } else if (!topicId.isNullOrEmpty() && !applicationId.isNullOrEmpty()) { // 有主题番号和申请番号
                // Without a chat id but with both topic and application ids, the room info is
                // fetched; if neither case holds, nothing starts and the waiting animation keeps
                // running.
                handled = true
                requestGrouping(topicId!!, applicationId!!, emUserName,false)
            }
        }

        // Tracking runs on every call, even when handled was already true.
        trackGrouping()
    }

    private fun trackGrouping() {
        tracker.pageName = "抢空位"
        tracker.pageType = "正在进行"
        tracker.topicId = topicId
        tracker.topicName = arguments?.getString("topic_name")
        tracker.topicSort = arguments?.getString("topic_sort")
        tracker.startTime = arguments?.getString("start_time")
        // chat_duration reads as 0 when the key is absent from an existing bundle.
        tracker.chatDuration = arguments?.getInt("chat_duration")
        tracker.track()
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)

        animationView = findView(R.id.animation_view) as LottieAnimationView?
        avatarView = findView(R.id.image_view_avatar) as ImageView?
        avatarView?.let {
            ImageLoader.getInstance().displayImage(avatarUrl, it, avatarOptions)
        }

        // The page always begins in the waiting state; showGroupDone later switches it.
        showGroupingState(false, null)
    }

    /**
     * 保存状态
     */
    override fun onSaveState(outState: Bundle?) {
        super.onSaveState(outState)
        outState?.putBoolean("isHandled", handled) // 即使配置改变了，此变量也保持原值
    }

    override fun onBackPressed(): Boolean {
        // Back navigation goes to BackStackManager with the topic id and name and closeCurrent
        // set, and its Boolean result is returned directly.
        return BackStackManager.popBackStack(topicId, arguments?.getString("topic_name"), closeCurrent = true)
    }

    private fun hasChatId(chat: ChatDistribution?): Boolean {

        // True only when the distribution is marked as distributed and has a non-empty chat id; a
        // null chat gives false.
        return chat?.getIsDistributed() == true && !chat.getChatId().isNullOrEmpty()
    }

    private fun joinConference(topicId: String?, applicationId: String?, chatId: String?, emUserName: String?) {
        // The entry message is sent before joining, and its result and errors are ignored.
        sendEnterMessage(chatId, emUserName)
        ConferenceHelper.joinConference(
                topicId = topicId,
                applicationId = applicationId,
                chatId = chatId)

    }

    private fun sendEnterMessage(chatId: String?, emUserName: String?) {
        // A null emUserName is treated as empty text.
        val content = emUserName.orEmpty() + "进来了"
        // A null chatId returns here before anything is sent.
        MessageSender.sendSysInfo(chatId ?: return, content)
                .subscribe(NoOpBooleanAction.NO_OP, IgnoreThrowableAction())
    }

    /**
     * 抢空位失败
     */
    private fun showGroupFailed(topicId: String?, msg: String?) {
        // The event uses the field applicationId, while the topic id comes from the parameter.
        RxBus.post(PairWithFlag(topicId, applicationId))

        // Ends the request chain so no later response opens another page.
        stopSignal.onNext(null)

        animationView?.let{ resetAnimation(it) }

        // The failure page receives the topic details taken from the arguments and is shown
        // through postShowEvent.
        GroupFailedFragment.create(topicId, msg,
                arguments?.getString("topic_name"),
                arguments?.getString("topic_sort"),
                arguments?.getString("start_time"),
                arguments?.getInt("chat_duration"))
                .postShowEvent()
    }

    /**
     * 抢到空位
     */
    private fun showGroupDone(chatId: String) {
        RxBus.post(PairWithFlag(topicId, applicationId))

        stopSignal.onNext(null)

        // Switches to the completion animation; joining the conference waits until that animation
        // ends.
        showGroupingState(true, chatId)
    }

    private fun requestGrouping(topicId: String, applicationId: String, emUserName: String?,
                                delayed: Boolean) {
        // Waits 0 seconds on the first try and 5 on a retry, then fetches the room info; lifecycle
        // binding covers the timer and the fetch, and takeUntil ends the chain on stopSignal.
        addSubscription(bindToLifecycle(Observable.timer(getDelaySeconds(delayed), TimeUnit.SECONDS)// 延迟delayed发请求
                .flatMap(ChatFetchFunc(applicationId)))
                .takeUntil(stopSignal)
                .subscribe({ chat ->
                    if (hasChatId(chat)) { // 已抢到空位
                        // hasChatId has already checked chat for null, so the !! here follows from
                        // that check.
                        showGroupDone(chat!!.getChatId())
                    } else { // 尚未被抢到空位
                        // Any response without a distributed chat id counts as failure; a
                        // successful response is never retried.
                        showGroupFailed(topicId, null)
                    }
                }, object : HttpErrorToastHandler(this@GroupingFragment2) {
                    override fun onHttpError(statusCode: Int, error: ApiError?) {
                        val errorKey: String? = error?.code
                        // Only a 400 with error code grouping_retry_soon retries, starting a new
                        // chain with the five-second delay. For example, a 400 with another code,
                        // or a 500, goes to the base handler and then to the failure page.
                        if (statusCode == 400 && "grouping_retry_soon" == errorKey) {
                            requestGrouping(topicId, applicationId, emUserName,true)
                        } else {
                            super.onHttpError(statusCode, error)
                            showGroupFailed(topicId, null)
                        }
                    }
                }))
    }

    /**
     * 根据是否已抢到空位切换页面状态和控件的可见性：
     * 【[isGrouped]成功分组抢到空位】时隐藏头像并播放分组完成的动画，动画结束后加入会话；
     * 尚未抢到空位时显示头像并循环播放正在分组的动画
     */
    private fun showGroupingState(isGrouped: Boolean, chatId: String?) {

        if (isGrouped) { // 如果加群组队成功抢到空位
            // The avatar is hidden during the completion animation; the waiting branch shows it
            // again.
            avatarView?.visibility = View.GONE

            animationView?.let {
                resetAnimation(it)

                it.setAnimation("group_done.json")
                // A repeat count of 0 plays the animation once, so onAnimationEnd fires when it
                // finishes.
                it.repeatCount = 0
                it.playAnimation()

                // 需要添加Animator.AnimatorListener() 完成之后启动会话界面
                it.addAnimatorListener(object : EmptyAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)

                        // The fields are copied to locals before the checks; any empty id skips
                        // the join and leaves the page on the finished animation.
                        val id = topicId
                        val appId = applicationId
                        if (id.isNullOrEmpty() || appId.isNullOrEmpty() || chatId.isNullOrEmpty()) {
                            return
                        }

                        joinConference(id, appId, chatId, emUserName)
                    }
                })
            }
        } else {
            avatarView?.setVisibility(View.VISIBLE)

            animationView?.let{
                resetAnimation(it)
                it.setAnimation("grouping.json")
                it.repeatCount = LottieDrawable.INFINITE // 动画无限次播放
                it.playAnimation()
            }
        }
    }

    private fun resetAnimation(isAuto: LottieAnimationView) {

        // Cancels only while playing, then clears the view animation, so it can be called on an
        // idle view.
        if (isAuto.isAnimating) {
            isAuto.cancelAnimation()
        }

        isAuto.clearAnimation()
    }

    private fun getDelaySeconds(delayed: Boolean): Long {
        return if (delayed) 5L else 0L
    }

    /**
     * Ignores the timer value and fetches the room info for the captured application id each time
     * it is called.
     */
    private class ChatFetchFunc(private val applicationId: String) : Func1<Long?, Observable<ChatDistribution>> {

        override fun call(id: Long?): Observable<ChatDistribution> {
            return MaskedBallApi.fetchRoomInfo(applicationId)
        }
    }

    /**
     * Serves as the success callback for the system message and discards the Boolean result.
     */
    private class NoOpBooleanAction : Action1<Boolean> {

        override fun call(aBoolean: Boolean?) {
            // NO OP
        }

        companion object {
            val NO_OP = NoOpBooleanAction()
        }
    }

    /**
     * Lets an anonymous subclass override only the callbacks it needs.
     */
    private open class EmptyAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }

    companion object Factory {

        /**
         * A null chatDuration is stored as 0. A non-null chatId makes the fragment skip the
         * request and show success after three seconds.
         */
        fun create(topicId: String, applicationId: String, avatarUrl: String?,
                   emUserName: String?, topicName: String?, topicSort: String?,
                   startTime: String?, chatDuration: Int?, chatId: String? = null): GroupingFragment2 {
            val fragment = GroupingFragment2()
            val args = Bundle()
            args.putString("topic_id", topicId)
            args.putString("application_id", applicationId)
            args.putString("avatar_url", avatarUrl)
            args.putString("em_user_name", emUserName)
            args.putString("topic_name", topicName)
            args.putString("topic_sort", topicSort)
            args.putString("start_time", startTime)
            args.putInt("chat_duration", chatDuration ?: 0)
            args.putString("chat_id", chatId)
            fragment.arguments = args
            return fragment
        }
    }
}
