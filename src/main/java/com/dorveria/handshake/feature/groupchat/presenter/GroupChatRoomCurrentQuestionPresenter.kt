/*
 * Keeps a group chat room's current-question panel in step with the room state and lets users
 * close or switch the question. The presenter observes a GroupChatDetailFragment's lifecycle and
 * holds it weakly. It registers a chat message listener on create and removes it on destroy.
 * initViews looks up and wires the panel views, then updateView reads fragment.roomState to choose
 * which layout, labels and buttons show. Clicks and incoming question messages start network calls
 * whose callbacks write roomState.currentQuestion and call refreshAll, and three busy flags stop
 * each call from overlapping with itself.
 */
package com.dorveria.handshake.feature.groupchat.presenter

import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageView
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
import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.model4.QuestionPage
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallApi
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.chat.listener.LoggingMessageListener
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import java.lang.ref.WeakReference
import java.util.HashMap
import rx.functions.Action0
import rx.functions.Action1

class GroupChatRoomCurrentQuestionPresenter : LifecycleObserver {

    /**
     * Held weakly so the presenter never keeps the fragment alive; every use goes through
     * currentFragment(), which yields null once the fragment is collected or after onDestroy.
     */
    private var fragmentRef: WeakReference<GroupChatDetailFragment>? = null

    /**
     * Kept so onDestroy can unregister the same instance that registerMessageListener added.
     */
    private var messageListener: EMMessageListener? = null

    /**
     * summaryLayout and detailLayout are toggled as a pair: the collapsed summary and the expanded
     * question detail.
     */
    private var summaryLayout: ConstraintLayout? = null

    private var titleView: TextView? = null

    private var detailLayout: ConstraintLayout? = null

    private var statusView: TextView? = null

    private var contentView: TextView? = null

    private var collapseView: TextView? = null

    private var closeIcon: ImageView? = null

    private var nextButton: TextView? = null

    /**
     * These three busy flags are set before a request and reset in doAfterTerminate, so a repeated
     * tap or message while closeTopic, loadQuestion or switchQuestion is in flight is dropped.
     */
    private var isClosing = false

    private var isLoading = false

    private var isSwitching = false

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // A safe cast: if the owner is not a GroupChatDetailFragment, the reference holds null and
        // every later entry point returns early.
        fragmentRef = WeakReference(owner as? GroupChatDetailFragment)
        registerMessageListener()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Unregistering before dropping the field keeps the chat client from calling back into a
        // destroyed screen.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener)
        messageListener = null
        fragmentRef?.clear()
        fragmentRef = null
    }

    private fun currentFragment(): GroupChatDetailFragment? {
        return fragmentRef?.get()
    }

    private fun registerMessageListener() {
        messageListener = object : LoggingMessageListener(
            "GroupChatRoomCurrentQuestionPresenter"
        ) {
            // super is called first so the base listener still sees every batch; messages are
            // handled only while the fragment is still reachable.
            override fun onMessageReceived(list: MutableList<EMMessage>?) {
                super.onMessageReceived(list)
                val fragment = currentFragment()
                if (fragment != null) {
                    handleMessages(fragment, list)
                }
            }
        }
        EMClient.getInstance().chatManager().addMessageListener(messageListener)
    }

    /**
     * Drops the view references; until initViews runs again, the safe calls in updateView and the
     * click handlers do nothing.
     */
    fun clearViews() {
        summaryLayout = null
        titleView = null
        detailLayout = null
        statusView = null
        contentView = null
        collapseView = null
        closeIcon = null
        nextButton = null
    }

    /**
     * Needs the fragment's views to exist already; a view that findCachedViewById does not find
     * leaves its field null, and that part of the panel is silently skipped.
     */
    fun initViews() {
        val fragment = currentFragment() ?: return

        summaryLayout = fragment.findCachedViewById(R.id.current_topic_summary_layout) as ConstraintLayout?
        titleView = fragment.findCachedViewById(R.id.current_topic_title) as TextView?
        detailLayout = fragment.findCachedViewById(R.id.current_question_detail_layout) as ConstraintLayout?
        statusView = fragment.findCachedViewById(R.id.current_question_status) as TextView?
        contentView = fragment.findCachedViewById(R.id.current_question_content) as TextView?
        contentView?.movementMethod = ScrollingMovementMethod.getInstance()
        collapseView = fragment.findCachedViewById(R.id.current_question_collapse) as TextView?
        closeIcon = fragment.findCachedViewById(R.id.current_question_close) as ImageView?
        nextButton = fragment.findCachedViewById(R.id.current_question_next) as TextView?

        summaryLayout?.setOnClickListener(object : GKOnClickListener() {
            // Expanding swaps the summary for the detail; collapseView does the reverse.
            override fun onViewClicked(i: Int, view: View?) {
                summaryLayout?.visibility = View.GONE
                detailLayout?.visibility = View.VISIBLE
            }
        })
        collapseView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(i: Int, view: View?) {
                summaryLayout?.visibility = View.VISIBLE
                detailLayout?.visibility = View.GONE
            }
        })
        closeIcon?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(i: Int, view: View?) {
                // Closing goes through loadQuestion with the room id, which clears the current
                // question once the reply is ok.
                loadQuestion(fragment, fragment.roomState?.roomDetail?.room?.id)
                val properties = HashMap<String, Any>()
                // Click analytics tagged with a fixed label for the close action.
                properties["element_content"] = "关闭话题"
                SensorsTracker.trackClick(fragment.tracker, properties)
            }
        })
        nextButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(i: Int, view: View?) {
                // isSelected doubles as an enabled flag, set from hasNext in updateTopicControls,
                // so a tap when there is no next question does nothing.
                if (nextButton?.isSelected != true) {
                    return
                }
                val chatId = fragment.roomState?.roomDetail?.room?.id
                val questionId = fragment.roomState?.currentQuestion?.question?.id
                // switchQuestion ignores empty ids itself, so the tap is still tracked even when
                // no request is sent.
                switchQuestion(fragment, chatId, questionId)
                val properties = HashMap<String, Any>()
                properties["element_content"] = "切话题"
                SensorsTracker.trackClick(fragment.tracker, properties)
            }
        })
    }

    /**
     * Runs on each refresh; when the admin flag or the question id is missing, both layouts are
     * hidden and nothing else is updated.
     */
    fun updateView() {
        val fragment = currentFragment() ?: return
        val roomState = fragment.roomState
        val isAdmin = roomState?.existAdminUser
        val currentQuestion = roomState?.currentQuestion
        if (isAdmin == null || currentQuestion?.question?.id == null) {
            summaryLayout?.visibility = View.GONE
            detailLayout?.visibility = View.GONE
            return
        }

        // Keeps the detail opposite to the summary. For example, after the branch above has set
        // both to GONE, the next call with a question sees the summary GONE and shows the detail.
        val currentDetailVisibility = summaryLayout?.visibility
        if (currentDetailVisibility == View.GONE) {
            detailLayout?.visibility = View.VISIBLE
        } else if (currentDetailVisibility == View.VISIBLE) {
            detailLayout?.visibility = View.GONE
        }

        // Comparing the strings before and after the assignment resets the scroll only when the
        // content really changed, so routine refreshes keep the reader's position.
        val oldText = contentView?.text
        contentView?.text = currentQuestion.question?.content
        val newText = contentView?.text
        if (newText?.toString() != oldText?.toString()) {
            contentView?.scrollTo(0, 0)
        }
        updateControls(fragment, isAdmin, currentQuestion)
        titleView?.text = if (isAdmin) "局长手卡" else "话题"
    }

    private fun updateControls(
        fragment: GroupChatDetailFragment,
        isAdmin: Boolean,
        currentQuestion: QuestionPage?
    ) {
        // For crowd members only the label is set; the close and next controls are always hidden.
        if (fragment.isCrowdMemberValue) {
            statusView?.text = if (isAdmin) "局长手卡" else "话题"
            closeIcon?.visibility = View.GONE
            nextButton?.visibility = View.GONE
            return
        }
        updateTopicControls(fragment, isAdmin, currentQuestion)
    }

    private fun updateTopicControls(
        fragment: GroupChatDetailFragment,
        isAdmin: Boolean,
        currentQuestion: QuestionPage?
    ) {
        if (isAdmin) {
            statusView?.text = "局长手卡"
            // The user manages the room only when adminUserId is non-empty and equals the
            // signed-in user's uid; other viewers of an admin room get no controls.
            val isManager = !fragment.roomState?.adminUserId.isNullOrEmpty() &&
                fragment.roomState?.adminUserId == UserSession.CurrentUserHolder.currentUser()?.uid
            if (isManager) {
                closeIcon?.visibility = View.VISIBLE
                nextButton?.visibility = View.VISIBLE
                // The manager's next button is enabled only when the page reports hasNext.
                nextButton?.isSelected = currentQuestion?.hasNext == true
                nextButton?.text = "切到下一条"
            } else {
                closeIcon?.visibility = View.GONE
                nextButton?.visibility = View.GONE
            }
            return
        }
        statusView?.text = "话题"
        closeIcon?.visibility = View.GONE
        nextButton?.visibility = View.VISIBLE
        nextButton?.isSelected = currentQuestion?.hasNext == true
        // In a room without an admin, the enabled button shows a count out of two; for example,
        // userNum 1 appends 1/2 to the label.
        nextButton?.text = if (nextButton?.isSelected == true) {
            "切下个话题" + currentQuestion?.userNum + "/2"
        } else {
            "切下个话题"
        }
    }

    /**
     * Posts to detailLayout's queue, so nothing runs if that view is null. The fragment is looked
     * up again when the runnable runs, because it may be gone by then.
     */
    private fun postCloseTopic(questionId: String?) {
        detailLayout?.post {
            if (!questionId.isNullOrEmpty()) {
                val fragment = currentFragment() ?: return@post
                closeTopic(fragment, questionId)
            }
        }
    }

    /**
     * Sends updateRoomMute(chatId, false) and hands the reply to ClearQuestionCallback, which
     * clears the question when the reply is ok.
     */
    private fun loadQuestion(fragment: GroupChatDetailFragment, chatId: String?) {
        if (chatId.isNullOrEmpty() || isLoading) {
            return
        }
        isLoading = true
        fragment.addSubscription(
            fragment.bindToLifecycle(MaskedBallApi.updateRoomMute(chatId, false))
                .doAfterTerminate(object : Action0 {
                    override fun call() {
                        isLoading = false
                    }
                })
                .subscribe(ClearQuestionCallback(fragment), HttpErrorToastHandler(fragment))
        )
    }

    private fun switchQuestion(
        fragment: GroupChatDetailFragment,
        chatId: String?,
        questionId: String?
    ) {
        // Both ids are required. The reply carries only an OkFlag, so on an ok reply the question
        // is fetched again through closeTopic with the chat id.
        if (chatId.isNullOrEmpty() || questionId.isNullOrEmpty() || isSwitching) {
            return
        }
        isSwitching = true
        fragment.addSubscription(
            fragment.bindToLifecycle(MaskedBallApi.updateQuestion(chatId, questionId))
                .doAfterTerminate(object : Action0 {
                    override fun call() {
                        isSwitching = false
                    }
                })
                .subscribe(object : Action1<OkFlag> {
                    override fun call(okFlag: OkFlag?) {
                        if (okFlag?.ok == true) {
                            closeTopic(fragment, chatId)
                        }
                    }
                }, HttpErrorToastHandler(fragment))
        )
    }

    /**
     * Fetches getRoomConfig for the id and passes the resulting QuestionPage to
     * SetQuestionCallback; errors are swallowed by IgnoreThrowableAction instead of being shown to
     * the user.
     */
    private fun closeTopic(fragment: GroupChatDetailFragment, chatId: String) {
        if (isClosing) {
            return
        }
        isClosing = true
        fragment.addSubscription(
            fragment.bindToLifecycle(MaskedBallApi.getRoomConfig(chatId))
                .doAfterTerminate(object : Action0 {
                    override fun call() {
                        isClosing = false
                        // Scrolls the message list to the bottom both immediately and again with a
                        // delay, whether the request succeeded or failed.
                        fragment.scrollListToBottom()
                        fragment.scrollToBottomDelayed()
                    }
                })
                .subscribe(SetQuestionCallback(fragment), IgnoreThrowableAction())
        )
    }

    // Reloads the current question when a question message arrives for this chat.
    private fun handleMessages(
        fragment: GroupChatDetailFragment,
        list: List<EMMessage?>?
    ) {
        for (message in list.orEmpty()) {
            // Only text messages addressed to this chat are considered; all others are skipped.
            if (message?.to != fragment.chatId || message?.type != EMMessage.Type.TXT) {
                continue
            }
            // A gk_question op triggers a fresh fetch of the room's current question by room id,
            // deferred through postCloseTopic.
            when (message?.getStringAttribute("gk_conference_op", null)) {
                "gk_question" -> postCloseTopic(fragment.roomState?.roomDetail?.room?.id)
            }
        }
    }

    /**
     * Used by loadQuestion: on an ok reply it removes the current question and redraws, and a
     * non-ok or null reply changes nothing.
     */
    private class ClearQuestionCallback(
        private val fragment: GroupChatDetailFragment
    ) : Action1<OkFlag> {
        override fun call(okFlag: OkFlag?) {
            if (okFlag?.ok == true) {
                fragment.roomState?.currentQuestion = null
                fragment.refreshAll()
            }
        }
    }

    /**
     * Used by closeTopic: it stores whatever page arrives, null included, then redraws.
     */
    private class SetQuestionCallback(
        private val fragment: GroupChatDetailFragment
    ) : Action1<QuestionPage> {
        override fun call(questionPage: QuestionPage?) {
            fragment.roomState?.currentQuestion = questionPage
            fragment.refreshAll()
        }
    }
}
