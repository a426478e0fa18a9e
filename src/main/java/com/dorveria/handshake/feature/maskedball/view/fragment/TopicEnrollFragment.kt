/*
 * Hosts the role-confirmation step for a topic in a child container. create serialises the topic
 * to JSON in the arguments, onReadArguments parses it back and takes the topic id from it, and
 * onInitViews then shows ConfirmRoleAndJoinFragment, or clears the container when there is no id.
 * A ChatRoleConfirmedEvent whose filter equals this fragment's hashCode is passed on as a
 * TopicJoinedEvent. A page view is tracked each time a child page is shown.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.DurationUtils
import com.dorveria.handshake.component.profile.model.ProfileExtraData
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.maskedball.model.SaTopic
import com.dorveria.handshake.feature.maskedball.model.event.ChatRoleConfirmedEvent
import com.dorveria.handshake.feature.maskedball.model.event.TopicJoinedEvent
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import java.util.HashMap

class TopicEnrollFragment : FDFragment(), BackPressHandler {

    private var topicInfo: ProfileExtraData? = null
    private var topicId: String? = null
    private var from: String? = null
    private var fromOrder: String? = null

    /**
     * Uses the topic_id argument, which create sets only when the topic has an id.
     */
    override fun getClassName(): String
            = ("${TopicEnrollFragment::class.java.name}@topic:${arguments?.getString("topic_id")}")

    override fun getLayoutId(): Int {
        return R.layout.fragment_topic_enroll
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()

        // 接受 确认角色&加入 成功 事件
        addSubscription(bindToLifecycle(RxBus.observe(ChatRoleConfirmedEvent::class.java))
                .filter { hashCode() == it.eventFilter }
                .subscribe({
                    // Only events carrying this instance's hashCode reach here, so confirmations
                    // meant for other instances are ignored.
                    postJoinEvent()
                }, IgnoreThrowableAction()))
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)

        // 主题id和信息在onReadArguments已获取，直接显示关联的页面
        showEnrollStep()
    }

    override fun onBackPressed(): Boolean {
        // Pops one entry and always reports the back press as handled.
        popBackStackCount(1)
        return true
    }

    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)

        // 获取传参
        from = arguments?.getString("from")
        fromOrder = arguments?.getString("from_order")

        // The topic_id argument is not read here; topicId comes only from the parsed JSON, so it
        // stays null when topic_info is absent or has no id.
        arguments?.getString("topic_info")?.let {
            val json = it
            topicInfo = Gson().fromJson(json, ProfileExtraData::class.java)
            topicInfo?.topicId?.let {
                topicId = it
            }
        }
    }

    private fun hasTopicId(): Boolean {
        // Only null counts as missing; an empty id still leads to the confirmation page.
        return topicId != null
    }

    private fun currentChildFragment(): Fragment? {
        val fragments = childFragmentManager.fragments
        return if (fragments.isNotEmpty()) {
            // The last entry in the child manager's list is treated as the current page.
            fragments[fragments.size - 1]
        } else null
    }

    private fun postJoinEvent() {
        RxBus.post(TopicJoinedEvent())
    }

    private fun showEnrollStep() {
        // topicId is only ever set from topicInfo, so inside this branch topicInfo is non-null as
        // well.
        if (hasTopicId()) {
            // 有topicId的情况下显示确认角色&加入页面
            val fragment = ConfirmRoleAndJoinFragment.newInstance(topicId!!, topicInfo?.settingDuration,
                    SaTopic(topicId!!,   // 排队主题id
                            topicInfo?.topicName,   // 排队主题name
                            topicInfo?.chatDuration,  // 排队主题chatDuration
                            topicInfo?.startTime)) // 排队主题startTime
            showChildFragment(fragment)
        } else {
            // Without a topic id, the current child, if there is one, is removed instead.
            showChildFragment(null)
        }
    }

    /**
     * 发送页面浏览埋点
     */
    private fun trackEnrollView() {
        // Nothing is tracked when no topic was parsed; the screen name is passed as an empty
        // string, and the page details travel in the properties.
        topicInfo?.let {
            val prop = HashMap<String, Any?>()
            prop.put("page_name", "选择头像")
            prop.put("scene", "quick_enroll")
            prop.put("topic_id", it.topicId)
            prop.put("topic_name", it.topicName)
            prop.put("start_time", it.startTime)
            // The chat duration is sent as minutes, converted by DurationUtils.
            prop.put("chat_duration", DurationUtils.toMinutes(it.chatDuration))
            prop.put("from", from)
            prop.put("from_order", fromOrder)
            SensorsAnalytics.getInstance().trackScreen("", prop)
        }
    }

    private fun showChildFragment(defaultFragment: Fragment?) {

        var transaction: FragmentTransaction? = null
        if (defaultFragment != null) {
            // 每次显示子页面就记录一次埋点
            trackEnrollView()

            transaction = childFragmentManager.beginTransaction()
            transaction.replace(R.id.fragment_container, defaultFragment)
        } else {
            val currentFragment = currentChildFragment()
            if (currentFragment != null) {
                transaction = childFragmentManager.beginTransaction()
                transaction.remove(currentFragment)
            }
        }
        // The commit is skipped when there was nothing to replace or remove.
        transaction?.commit()
    }

    companion object Factory {

        /**
         * A null topic leaves only from and from_order in the arguments, so the fragment later
         * clears its container instead of showing a child page.
         */
        fun create(topic: ProfileExtraData?, from: String? = null, fromOrder: String? = null): TopicEnrollFragment {
            val fragment = TopicEnrollFragment()
            val args = Bundle()
            args.putString("from", from)
            args.putString("from_order", fromOrder)
            topic?.topicId?.let {
                args.putString("topic_id", it)
            }
            topic?.let {
                val json = Gson().toJson(it)
                args.putString("topic_info", json)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
