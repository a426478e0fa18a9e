/*
 * Hosts the group join flow. newInstance serialises a ProfileSource to JSON in the arguments, and
 * readArguments parses it back and takes the topic id from it. bindViews then puts a
 * ConfirmRoleAndJoinFragment into fl_content when a topic id exists, or removes the last child
 * fragment when none does, and records an analytics event for each child it shows. ChatRoomEvents
 * from the bus that carry this fragment's page id are passed on as GroupChatJoinEvents. Back
 * presses always pop this page and report the press as handled.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.analytics.DurationUtils as DurationFormatter
import com.dorveria.handshake.core.topic.model.ProfileSource
import com.dorveria.handshake.feature.maskedball.model.SaTopic as JoinRoomParams
import com.dorveria.handshake.feature.maskedball.model.event.ChatRoomEvent
import com.dorveria.handshake.feature.maskedball.model.event.GroupChatJoinEvent
import com.dorveria.third.sensorsanalytics.SensorsAnalytics as Sensor
import java.util.HashMap
import rx.functions.Action1

/**
 * 加入群聊
 */
class JoinGroupChatFragment : FDFragment(), BackPressHandler {

    // 话题id
    private var topicId: String? = null

    // 话题信息
    private var topicInfo: ProfileSource? = null
    /**
     * from and fromOrder are only copied into the analytics map.
     */
    private var from: String? = null
    private var fromOrder: String? = null

    /**
     * 是否有话题id
     */
    private fun hasTopicId(): Boolean {
        // topicId is set only after topicInfo parses and has a non-null id, so a true result also
        // means topicInfo is non-null.
        return this.topicId != null
    }

    override fun bindViews(savedInstanceState: Bundle?) {
        super.bindViews(savedInstanceState)
        // 显示确认角色并加入的页面
        showJoinStep()
    }

    override fun onBackPressed(): Boolean {
        // 退出当前页面
        popBackStack()
        // 消耗事件
        return true
    }

    override fun getLayoutId(): Int = R.layout.fragment_join_group_chat_container

    /**
     * 读取参数
     *
     * @param arguments Bundle
     */
    override fun readArguments(arguments: Bundle?) {
        super.readArguments(arguments)
        // Reads this.arguments rather than the parameter. Each of these values is null when
        // newInstance was given null.
        this.from = this.arguments?.getString(KEY_FROM)
        this.fromOrder = this.arguments?.getString(KEY_FROM_ORDER)
        this.arguments?.let { args ->
            args.getString(KEY_TOPIC_INFO)
                ?.let {
                    // Parses the JSON that newInstance wrote under KEY_TOPIC_INFO. If the key is
                    // missing or the id is null, topicId stays null and no join step is shown.
                    this.topicInfo = Gson().fromJson(
                        it, ProfileSource::class.java
                    )
                    this.topicInfo?.getTopicId()?.let {
                        this.topicId = it
                    }
                }
        }
    }


    /**
     * 显示子页面, 为空时处理栈顶的子页面
     *
     * @param fragment 可选
     */
    private fun showChildFragment(fragment: Fragment?) {
        // 子页面事务
        var transaction: FragmentTransaction? = null
        // A given fragment replaces whatever is in fl_content. Tracking runs first, so each child
        // shown produces one event.
        if (fragment != null) {
            // 记录事件
            trackAvatarSelection()
            // 将子页面放入容器
            transaction = childFragmentManager.beginTransaction()
            transaction?.replace(R.id.fl_content, fragment)
        } else {
            // 处理栈顶的子页面
            getTopChildFragment()?.let { topChildFragment ->
                // 新起事务
                transaction = childFragmentManager.beginTransaction()
                transaction?.remove(topChildFragment)
            }
        }
        // 提交事务
        transaction?.commitAllowingStateLoss()
    }

    /**
     * 发送加群事件
     */
    private fun postJoinEvent() {
        EventBus.post(GroupChatJoinEvent())
    }

    /**
     * 加载确认角色并加入的页面
     */
    private fun showJoinStep() {
        // topicId is a mutable property, so it cannot be smart-cast after hasTopicId; the Elvis
        // fallback only satisfies the non-null parameters.
        val fragment: Fragment? = if (hasTopicId()) {
            ConfirmRoleAndJoinFragment.newInstance(
                this.topicId ?: "",
                this.topicInfo?.getRoleType(),
                JoinRoomParams(
                    this.topicId ?: "",
                    this.topicInfo?.getTopicName(),
                    this.topicInfo?.getChatDuration(),
                    this.topicInfo?.getStartTime()
                )
            )
        } else {
            // Null makes showChildFragment remove the top child instead of adding one.
            null
        }
        showChildFragment(fragment)
    }

    /**
     * 选择头像页面的打点
     */
    private fun trackAvatarSelection() {
        //打点
        topicInfo?.let {
            // Runs only when topicInfo is non-null, and each nullable field goes into the map as
            // it stands.
            val map = HashMap<String, Any?>()
            map["page_name"] = "选择头像"
            map["scene"] = "quick_enroll"
            map["topic_id"] = topicInfo?.getTopicId()
            map["topic_name"] = topicInfo?.getTopicName()
            map["start_time"] = topicInfo?.getStartTime()
            map["chat_duration"] = DurationFormatter.format(topicInfo?.getChatDuration())
            map["from"] = from
            map["from_order"] = fromOrder
            Sensor.getInstance().track("", map)
        }
    }

    /**
     * 获取栈顶的子页面
     *
     * @return 可选
     */
    private fun getTopChildFragment(): Fragment? {
        var fragment: Fragment? = null
        val manager = this.childFragmentManager
        val fragments = manager.fragments
        // 如果页面栈不为空, 则返回栈顶的页面
        if (!fragments.isEmpty()) {
            // The last entry of manager.fragments is treated as the top; with no children the
            // result stays null.
            fragment = fragments[fragments.size - 1]
        }
        return fragment
    }


    override fun getClassName(): String {
        // Reads the raw "topic_id" argument, so an id of 42 gives
        // "...JoinGroupChatFragment@topic:42", and a missing id gives "@topic:null".
        return "${this::class.java.name}@topic:${this.arguments?.getString("topic_id")}"
    }

    override fun subscribeEvents() {
        super.subscribeEvents()
        // Only events whose page id equals this fragment's page id cause a GroupChatJoinEvent;
        // errors go to ErrorAction.
        this.addSubscription(this.bindLifecycle(EventBus.toObservable(ChatRoomEvent::class.java))
            .filter { event -> this.getPageId() == event.getPageId() }
            .subscribe(Action1<ChatRoomEvent> { postJoinEvent() }, ErrorAction()))
    }


    companion object {
        private const val KEY_FROM = "from"
        private const val KEY_FROM_ORDER = "from_order"
        private const val KEY_TOPIC_INFO = "topic_info"

        /**
         * 创建新的实例
         *
         * @param topicInfo 话题信息
         * @return [JoinGroupChatFragment]
         */
        fun newInstance(
            topicInfo: ProfileSource?, from: String? = null, fromOrder: String? = null
        ): JoinGroupChatFragment {
            val fragment = JoinGroupChatFragment()
            val arguments = Bundle()
            arguments.putString(KEY_FROM, from)
            arguments.putString(KEY_FROM_ORDER, fromOrder)

            // Stores the id separately under "topic_id" for getClassName, while KEY_TOPIC_INFO
            // holds the full JSON for readArguments.
            topicInfo?.getTopicId()?.let {
                arguments.putString("topic_id", it)
            }
            topicInfo?.let {
                arguments.putString(KEY_TOPIC_INFO, Gson().toJson(it))
            }
            fragment.arguments = arguments
            return fragment
        }
    }

}
