/*
 * Shows a chat room's members and header, with a button that posts in the room's topic and a
 * toggle that opens the greeting page. retrieveMembers fetches the room details and stores them in
 * roomDetail. createAdapter, updateHeader and the visibility checks then read that field together
 * with the base class's applicationDetail. Which actions show depends on the application's status,
 * on the time between the application and the room's creation, and on whether another user is
 * among the members. roomDetail survives recreation as Gson JSON in the saved state, and a
 * RoomChangedEvent for the same pageId flips helloAllowed and pushes it to the adapter.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.CheckedTextView
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.feature.common.model.helper.UserSession as UserManager
import com.dorveria.handshake.app.publish.model.ApplicationSelection
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.util2.DateUtils
import com.dorveria.handshake.feature.maskedball.model.event.RoomChangedEvent
import com.dorveria.handshake.feature.maskedball.view.adapter.RoomDetailAdapter as ChatRoomMemberAdapter
import com.dorveria.handshake.feature.maskedball.view.helper.MaskedBallActionHelper as ChatRoomInfoHelper
import com.dorveria.handshake.feature.square.view.fragment.PublishFragment
import com.dorveria.handshake.api.ApiManager
import com.dorveria.handshake.api.service.ChatRoomApi
import com.dorveria.handshake.model4.RoomBundle as ChatRoomDetail
import rx.Observable
import rx.schedulers.Schedulers

class ChatRoomDetailFragment
    : BaseGroupMembersFragment<ChatRoomMemberAdapter>(), ChatRoomInfoHelper.Callbacks {

    // Both views stay null until setupToggleViews looks them up, and every later use is null-safe.
    private var publishView: CheckedTextView? = null
    private var sayHelloView: CheckedTextView? = null

    // 房间信息
    private var roomDetail: ChatRoomDetail? = null

    // 打招呼是否允许
    private var helloAllowed = true

    // 房间状态
    override fun getRoomState() = applicationDetail?.status

    // 房间状态为 talking
    // 或房间状态为 talking_over 且相差不到24小时
    // 或房间状态为 quit 且 (创建时间为空 || 相差不到24小时)
    private fun isActionAllowed() =
        isTalkingState() || (isTalkingOverState() && isRecentlyStarted())
                || (isQuitState() && (isTopicEmpty() || isRecentlyStarted()))

    // 满足上述条件且成员中有自己以外的用户
    override fun isCountVisible() = isActionAllowed() && hasMemberNamedMe()

    // 房间状态为: talking_over || quit
    override fun isMemberActionVisible() = isTalkingOverState() || isQuitState()

    // 房间详情中的状态为: talking
    override fun isTitleVisible(): Boolean {
        // Reads the topic status inside roomDetail, while the other state checks read
        // applicationDetail's status through getRoomState.
        return roomDetail?.topic?.status == "talking"
    }

    // Stores the fetched details as a side effect; the emitted value is Unit, so subscribers learn
    // only that loading finished.
    override fun retrieveMembers() = retrieveRoomInfo().map { roomDetail = it }

    // Passes null members if roomDetail has not been loaded yet.
    override fun createAdapter() =
        ChatRoomMemberAdapter(pageId, applicationDetail?.joinInfo, roomDetail?.members,
            helloAllowed)

    override fun saveState(outState: Bundle?) {
        super.saveState(outState)
        // Serialized with Gson under KEY_ROOM_DETAIL; init reads the same key back.
        if (outState != null && roomDetail != null) {
            val jsonStr = Gson().toJson(roomDetail)
            outState.putString(KEY_ROOM_DETAIL, jsonStr)
        }
    }

    override fun subscribeEvents() {
        super.subscribeEvents()
        // Events for other pages are filtered out by pageId.
        bindUntilDestroy(EventBus.observe(RoomChangedEvent::class.java)
            .filter {
                it.pageId == pageId
            })
            .subscribe({
                // Each event inverts the flag instead of setting a value, so two events restore
                // the original state.
                helloAllowed = !helloAllowed
                refreshMembers()
            }, ErrorAction())
            .let(::addSubscription)
    }
    // 是否是Quit房间
    private fun isQuitState() = getRoomState() == "quit"

    // True when the creation time is null or empty, and also when roomDetail or roomInfo is null.
    private fun isTopicEmpty() = roomDetail?.roomInfo?.createdAt.isNullOrEmpty()

    // 两个时间是否相差不到24小时
    private fun isRecentlyStarted(): Boolean {
        val applicationTime = DateUtils.parseTime(applicationDetail?.time)
        val createTime = DateUtils.parseTime(roomDetail?.roomInfo?.createdAt)
        // Compares in milliseconds, where 86400000 is 24 hours. The difference is signed, so an
        // application time earlier than the creation time also passes. For a room created at
        // 08:00, an application at 06:00 the next day gives 79200000 and passes, while one at
        // 09:00 gives 90000000 and fails. If either time fails to parse, the result is false.
        return applicationTime != null && createTime != null && (applicationTime - createTime< 86400000)
    }

    // getRoomState is null until applicationDetail is loaded, so every state check is false then.
    private fun isTalkingState() = getRoomState() == "talking"

    private fun isTalkingOverState() = getRoomState() == "talking_over"

    /**
     * 查询成员中是否有自己以外的用户
     */
    private fun hasMemberNamedMe(): Boolean {
        // Members with a null or empty userId are skipped, and the first other id returns true.
        // With no current user, me?.id is null, so any member with an id counts as another user.
        val membersData = roomDetail ?: return false
        val memberList = membersData.members ?: return false
        for (member in memberList) {
            val user = member.userId
            if (user.isNullOrEmpty()) continue
            val me = UserManager.getCurrentUser()
            if (user != me?.id) {
                return true
            }
        }
        return false
    }

    private fun setupToggleViews()  {
        publishView = findView(R.id.view_hornSwitch) as CheckedTextView?
        publishView?.setOnClickListener(object : GKOnClickListener() {
            override fun onValidClick(code: Int, view: View) {
                publishDynamic()
            }
        })
        sayHelloView = findView(R.id.view_saySwitch) as CheckedTextView?
        sayHelloView?.setOnClickListener(object : GKOnClickListener() {
            override fun onValidClick(code: Int, view: View) {
                // Passes the view's checked state, which updateToggleVisibility sets from
                // isActionAllowed, so a disallowed state shows the toast instead of opening the
                // greeting page.
                sayHelloOrWarn((view as? CheckedTextView)?.isChecked ?: false)
            }
        })
    }

    private fun publishDynamic() {
        val topicSelection = roomDetail?.topic?.topicId
        // Without a topic id or an application id, the click does nothing and shows no message.
        if (topicSelection.isNullOrEmpty()) {
            return
        }
        val applicationId = this.applicationId
        if (applicationId.isNullOrEmpty()) {
            return
        }
        PublishFragment.newInstance(
            applicationSelection = ApplicationSelection(applicationId, topicSelection),
            source = "chat_detail_dynamics"
        ).start()
    }

    private fun sayHelloOrWarn(enabled: Boolean) {
        (if (enabled) {
            // When enabled but applicationId is null, nothing happens.
            this.applicationId?.let {
                SayHelloFragment.newInstance(it, true).start()
            }
        } else {
            showToast("连麦24小时之后，不能再打招呼了哦")
        })
    }

    private fun retrieveRoomInfo() : Observable<ChatRoomDetail> {
        val applicationId = this.applicationId
        // A missing id becomes an error emission rather than a thrown exception, so it reaches the
        // subscriber's error handler.
        return if (!applicationId.isNullOrEmpty()) {
             ApiManager.client().create(ChatRoomApi::class.java)
                .getChatRoomDetail(null, this.applicationId)
                .subscribeOn(Schedulers.io())
        } else Observable.error(NullPointerException("applicationId must not null"))

    }

    private fun updateToggleVisibility() {
        // The publish button is always shown; the greeting toggle shows only when another user is
        // a member, and its checked state is recomputed on every call.
        publishView?.visibility = View.VISIBLE
        sayHelloView?.let {
            if (hasMemberNamedMe()) {
                it.visibility = View.VISIBLE
                it.isChecked = isActionAllowed()
            } else {
                it.visibility = View.GONE
            }
        }
    }

    private fun refreshMembers() {
        val joinInfo = applicationDetail?.joinInfo
        val members = roomDetail?.members
        // Pushes the current joinInfo, members and helloAllowed into the existing adapter rather
        // than building a new one.
        adapter.update(joinInfo, members, helloAllowed)
    }

    override fun updateHeader() {
        super.updateHeader()
        updateToggleVisibility()
        val extraInfo = hashMapOf<String, Any?>(
            "element_content" to "在该主题发帖", // 元素内容
            "room_id" to roomDetail?.roomInfo?.roomId
        )
        AnalyticsTracker.trackElement(publishView, screenViewHelper, extraInfo)

        refreshMembers()
    }

    override fun getLayoutRes() = R.layout.fragment_chat_room_detail

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setupToggleViews()
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        setLoadMode("refresh")
        if (savedInstanceState != null) {
            // Restores roomDetail from the JSON written in saveState; a missing key leaves it
            // null.
            val jsonStr = savedInstanceState.getString(KEY_ROOM_DETAIL)
            if (jsonStr != null) {
                roomDetail = Gson().fromJson(jsonStr, ChatRoomDetail::class.java)
            }
        }
        setInfoHelper(ChatRoomInfoHelper(this, "GroupMembersFragment"))
    }

    companion object {
        private const val KEY_ROOM_DETAIL = "room_detail_key"
        fun newInstance(applicationId: String, application: String? = null, card: String? = null): ChatRoomDetailFragment {
            val fragment = ChatRoomDetailFragment()
            // application and card go into the base arguments, and applicationId is stored
            // separately under param_application_id.
            val arguments = BaseGroupMembersFragment.newArguments(application, card)
            arguments.putString("param_application_id", applicationId)
            fragment.arguments = arguments
            return fragment
        }
    }
}
