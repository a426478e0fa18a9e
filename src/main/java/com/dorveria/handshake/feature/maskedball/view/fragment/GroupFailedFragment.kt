/*
 * Shows the result screen for a failed attempt to join a topic's group, with a title and message
 * chosen from the failure cause, a close button and a home button. Factory.create packs the topic
 * details into the arguments. onReadArguments reads topicId and failedCause and reports a page
 * event through tracker, and initView binds the views, tags the home button for click tracking and
 * fills in the texts. One shared GKOnClickListener sends the close button to goBack and the home
 * button to a GoHomePageEvent on RxBus, while the back key pops the stack for this topic through
 * BackStackManager.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.backstack.BackStackManager
import com.dorveria.handshake.resource.holder.ResIdHolder as GoHomePageEvent
import com.dorveria.handshake.analytics.SensorsTracker
import java.util.HashMap

class GroupFailedFragment : FDFragment(), BackPressHandler {

    private var closeButton3: ImageView? = null

    private var titleView8: TextView? = null
    private var messageView: TextView? = null

    private var failedCause: String? = null
    private var topicId: String? = null
    private var homeButton: TextView? = null

    /**
     * Appends the topic id so that fragments for different topics get different class names; a
     * missing argument appends the text null.
     */
    override fun getClassName(): String
            = GroupFailedFragment::class.java.name + "@topic:" + arguments?.getString("topic_id")

    override fun getAnimationAttrs(): IntArray
            = IntArray(4)

    override fun onReadArguments(bundle: Bundle?) {
        super.onReadArguments(bundle)
        val arguments = arguments
        if (arguments != null) {
            topicId = arguments.getString("topic_id")
            failedCause = arguments.getString("failed_cause")
        }

        // Runs after topicId is read because the tracker copies topicId.
        setupCloseButton()
    }

    override fun initView(bundle: Bundle?) {
        super.initView(bundle)

        // UI
        closeButton3 = findView(R.id.close_button3) as ImageView?
        titleView8 = findView(R.id.title_view8) as TextView?
        messageView = findView(R.id.message_view) as TextView?
        homeButton = findView(R.id.home_button) as TextView?

        // 点击事件
        closeButton3?.setOnClickListener(gkOnClickListener)


        // Only the home button is tagged for click tracking, with this element content; the close
        // button is not.
        val map = HashMap<String, Any>()
        map["element_content"] = "去首页"
        SensorsTracker.trackEvent(homeButton, tracker, map)

        // Runs after the findView calls so the title and message views exist when their text is
        // set.
        setupBackButton()

        homeButton?.setOnClickListener(gkOnClickListener)
    }

    private fun setupBackButton() {
        // A null or empty cause shows a fixed default title and message, and any other cause
        // becomes the message under a fixed failure title.
        if (failedCause == null || failedCause!!.isEmpty()) {
            messageView?.setText("遗憾，下次还是早点来签到吧")
            titleView8?.text = "手慢了，空位已经被别人抢光了"
        } else {
            titleView8?.text = "匹配失败"
            messageView?.text = failedCause
        }
    }

    /**
     * One listener serves both buttons and dispatches on the view id; any other id does nothing.
     */
    private var gkOnClickListener = object : GKOnClickListener() {
        override fun onViewClicked(viewId: Int, v: View) {
            when (viewId) {
                R.id.close_button3 -> goBack()
                R.id.home_button -> RxBus.post(GoHomePageEvent())
            }
        }
    }

    override fun clearViews() {
        super.clearViews()

        // UI
        closeButton3 = null
        titleView8 = null
        messageView = null
        homeButton = null
    }

    private fun setupCloseButton() {
        val tracker = tracker
        tracker.pageName = "抢空位"
        tracker.pageType = "失败"
        tracker.topicId = topicId
        tracker.topicName = arguments?.getString("topic_name")
        tracker.topicSort = arguments?.getString("topic_sort")
        tracker.startTime = arguments?.getString("start_time")
        // getInt returns 0 when the key is absent, and create stores 0 for a null chatDuration, so
        // the tracker gets 0 rather than null unless arguments itself is null.
        tracker.chatDuration = arguments?.getInt("chat_duration")
        tracker.track()
    }

    override fun onBackPressed(): Boolean {
        // Back goes through BackStackManager for this topic.
        return BackStackManager.popBackStack(
                topicId,
                arguments?.getString("topic_name"),
                closeCurrent = true)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_join_group_failed
    }

    companion object Factory {


        fun create(topicId: String?, failedCause: String?,
                   topicName: String?, topicSort: String?, startTime: String?, chatDuration: Int?
        ): GroupFailedFragment {
            val fragment = GroupFailedFragment()

            val arguments = Bundle()
            arguments.putString("topic_id", topicId)
            arguments.putString("failed_cause", failedCause)

            arguments.putString("topic_name", topicName)
            arguments.putString("topic_sort", topicSort)
            arguments.putString("start_time", startTime)
            // A Bundle stores a primitive int here, so a null chatDuration is saved as 0.
            arguments.putInt("chat_duration", chatDuration ?: 0)
            fragment.arguments = arguments

            return fragment
        }


    }
}
