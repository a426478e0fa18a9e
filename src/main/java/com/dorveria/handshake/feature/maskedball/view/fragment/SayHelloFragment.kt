/*
 * Shows the other members of a masked-ball application so the user can pick some of them and send
 * each a greeting. On resume, if no fetch has completed yet, it zips the application detail with
 * the room header. It drops the current user from the member list, keeping that user's nickname,
 * and fills the MemberSelectionData that the adapter also reads. Member taps arrive as
 * PageChatEvent on RxBus and toggle selection in that helper. The greet button first adds the
 * selected users to the room and then messages each one, with the sending flag blocking
 * overlapping sends, while the refreshed flag and the helper are saved to the bundle as JSON.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hyphenate.exceptions.HyphenateException
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.ChatRoomDetail
import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.model4.RoomBundle
import com.dorveria.handshake.model4.RoomDetail
import com.dorveria.handshake.model4.RoomMember
import com.dorveria.handshake.model4.UserIdsBody
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.Pair
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallApi
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender
import com.dorveria.handshake.feature.maskedball.model.datahelper.MemberSelectionData
import com.dorveria.handshake.feature.maskedball.model.event.PageChatEvent
import com.dorveria.handshake.feature.maskedball.model.event.SayHelloSuccessEvent
import com.dorveria.handshake.feature.maskedball.view.adapter.SayHelloMemberAdapter
import com.dorveria.handshake.feature.maskedball.view.viewholder.SayHelloMemberViewHolder
import com.dorveria.handshake.groupchat.model.StringPair
import com.dorveria.handshake.resource.holder.ResIdHolder
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.notification.helper.NotificationSettingsPrompter
import com.dorveria.handshake.analytics.MessageSendTracker
import com.dorveria.handshake.analytics.SensorsTracker as SensorsClickUtils
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1

/**
 * Implements BackPressHandler, but back presses are consumed only after a matching StringPair
 * event has arrived.
 */
class SayHelloFragment : FDFragment(), BackPressHandler {

    private var recyclerView: RecyclerView? = null

    private var editText: EditText? = null

    private var sayHelloButton: TextView? = null

    private var skipButton: TextView? = null

    /**
     * Read from the "id" argument; it keys both API calls and the StringPair filter, and nothing
     * is fetched while it is null.
     */
    private var applicationId: String? = null

    /**
     * Stays false until a StringPair whose first value equals applicationId is posted; until then
     * onBackPressed returns false and does not handle the press.
     */
    private var canGoBack: Boolean = false

    private var needSkipButton: Boolean = false

    /**
     * Shared with the adapter, so member lists and selection changes made here appear after
     * refresh(); it is restored from JSON or created fresh in onReadArguments.
     */
    private var dataHelper: MemberSelectionData? = null

    /**
     * True only after the zipped fetch completes; it gates both the fetch in onResume and
     * submitWithDefault, so the greet button does nothing until data has loaded.
     */
    private var refreshed: Boolean = false

    /**
     * Set on entering sendHello and cleared on any failure or when the per-member sends terminate,
     * so repeated taps while a send runs are ignored.
     */
    private var sending: Boolean = false

    private var titleView10: TextView? = null

    /**
     * Builds the addRoomMembers request body from the user ids of the selected members; with no
     * helper or no selection, no ids are set on the body.
     */
    private fun setupCloseButton() =
        UserIdsBody().apply {
            dataHelper?.selectedMembers?.let { members ->
                setUserIds(members.map { it?.userId })
            }
        }

    /**
     * Formats the greeting string with the current user's nickname; the same text is shown as the
     * input hint and sent when the input is left empty.
     */
    private fun setupBackButton() =
        String.format(Locale.getDefault(), getString(R.string.masked_ball_say_hello_hint),
            dataHelper?.myNickName)

    private fun setupRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView) as RecyclerView?
        val layoutManager = FlexboxLayoutManager(context)
        // Members are laid out in rows that wrap onto new lines and are centred horizontally.
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.flexWrap = FlexWrap.WRAP
        layoutManager.justifyContent = JustifyContent.CENTER
        recyclerView?.let { view ->
            view.setHasFixedSize(true)
            view.layoutManager = layoutManager
            // dataHelper is passed with !!, so onReadArguments must have set it before views are
            // built; hashId here is the same id that PageChatEvent is filtered against.
            view.adapter =
                    SayHelloMemberAdapter(hashId, dataHelper!!, SA_APP_VIEW_SCREEN_HELPER)
        }
    }

    private fun trackFollowUp() {
        // Fills the page-view fields from the loaded topic before tracking; with no detail loaded,
        // they are set to null.
        SA_APP_VIEW_SCREEN_HELPER.pageName = "后续联络"
        SA_APP_VIEW_SCREEN_HELPER.topicId = dataHelper?.applicationDetail?.topic?.id
        SA_APP_VIEW_SCREEN_HELPER.topicName = dataHelper?.applicationDetail?.topic?.name
        SA_APP_VIEW_SCREEN_HELPER.startTime = dataHelper?.applicationDetail?.topic?.dateStarted
        SA_APP_VIEW_SCREEN_HELPER.track()
    }

    /**
     * Does nothing without an applicationId. Zip waits for one item from each call, so a failure
     * in either fails the whole fetch and leaves refreshed false for the next onResume.
     */
    private fun fetchHelperData() {
        applicationId?.let {
            addSubscription(
                bindToLifecycle(
                    Observable.zip(
                        MaskedBallApi.fetchApplicationDetail(it),
                        MaskedBallApi.getApplicationHeader(it)
                            .map(Func1<RoomBundle?, Pair<RoomDetail?, List<RoomMember?>?>> { roomBundle ->
                                // 过滤掉自己，同时记下自己的昵称
                                Pair(
                                    roomBundle?.room,
                                    roomBundle?.members?.filter { member ->
                                        val isMyself =
                                            member?.userId == UserSession.account?.uid
                                        // Side effect inside the filter: the nickname is captured
                                        // while the list is scanned, so it is already set when
                                        // refreshViews formats the hint.
                                        if (isMyself) {
                                            dataHelper?.myNickName = member?.userNickname
                                        }
                                        !isMyself
                                    })
                            }),
                        { detail: ChatRoomDetail?, pair: Pair<RoomDetail?, List<RoomMember?>?>? ->
                            Pair(detail, pair)
                        }
                    )
                )
                    .doOnCompleted(Action0 {
                        // Marks data as loaded only when the stream completes, not on each emitted
                        // item.
                        refreshed = true
                    })
                    .doOnError(Action1<Throwable> {
                        refreshed = false
                    })
                    .subscribe(Action1<Pair<ChatRoomDetail?, Pair<RoomDetail?, List<RoomMember?>?>?>?> { pair ->
                        dataHelper?.run {
                            applicationDetail = pair?.first
                            room = pair?.second?.first
                            pair?.second?.second?.let {
                                // Members are appended rather than replaced, with nulls dropped;
                                // views are refreshed only when a member list came back.
                                this.appendData(it.filterNotNull())
                                refreshViews()
                            }
                        }
                        // Tracking runs for every emitted result, even when the member list was
                        // null.
                        trackFollowUp()
                    }, HttpErrorToastHandler(this))
            )
        }
    }

    private fun updateHint() {
        editText?.hint = setupBackButton()
    }

    private fun refreshAdapter() {
        (recyclerView?.adapter as? SayHelloMemberAdapter)?.refresh()
    }

    private fun refreshViews() {
        refreshAdapter()
        updateHint()
    }

    override fun getLayoutId(): Int = R.layout.maskedball_fragment_say_hello

    /**
     * Clears and drops the helper; onReadArguments creates a new one when it next runs.
     */
    override fun onReset() {
        super.onReset()
        dataHelper?.clear()
        dataHelper = null
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        // 处理选择事件
        addSubscription(
            bindToLifecycle(RxBus.observe(PageChatEvent::class.java))
                .filter(Func1<PageChatEvent, Boolean> { it.pageId == hashId })
                .subscribe(Action1<PageChatEvent> { event -> handleEvent(event) }, IgnoreThrowableAction())
        )
        // 收到当前申请的事件后，返回键由本页处理
        addSubscription(
            bindToLifecycle(RxBus.observe(StringPair::class.java))
                .filter(Func1<StringPair?, Boolean> {
                    // An empty or null first value never enables back handling, even when
                    // applicationId is also null.
                    !it?.first.isNullOrEmpty() && it?.first == applicationId
                })
                .subscribe(Action1<StringPair?> { canGoBack = true }, IgnoreThrowableAction())
        )
    }

    override fun onBackPressed(): Boolean {
        if (canGoBack) {
            // Pops one back-stack entry and reports the press as handled.
            popBackStackCount(1)
            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        // 刷新数据
        if (!refreshed) {
            // A zero-delay timer moves the fetch out of the onResume call itself; it is skipped
            // once a fetch has completed, including one recorded in restored state.
            addSubscription(
                bindToLifecycle(Observable.timer(0L, TimeUnit.MILLISECONDS))
                    .subscribe(Action1<Long> { fetchHelperData() }, IgnoreThrowableAction())
            )
        }
    }

    private fun sendHello(message: String) {
        val data = dataHelper ?: return
        // Returns early, leaving sending untouched, when there is no helper or the room id has not
        // been loaded yet.
        val roomId = data.room?.id ?: return
        if (sending) {
            return
        }
        sending = true
        // Selected users are added to the room first, and messages go out only after the server
        // reports ok; a non-ok reply just clears sending.
        addSubscription(
            bindToLifecycle(MaskedBallApi.addRoomMembers(roomId, setupCloseButton()))
                .doOnNext(Action1<OkFlag?> { flag ->
                    if (flag?.ok == true) {
                        // Posted in doOnNext, so the success event goes out before followUpMember
                        // starts.
                        RxBus.post(SayHelloSuccessEvent())
                    }
                })
                .doOnError(Action1<Throwable> {
                    sending = false
                })
                .subscribe(Action1<OkFlag?> { flag ->
                    if (flag?.ok == true) {
                        followUpMember(message)
                    } else {
                        sending = false
                    }
                }, HttpErrorToastHandler(this))
        )
    }

    /**
     * Emits each selected member, logs a send event for it, then sends its message; a member
     * without an emchatId yields false and gets no message. sending is cleared once the stream
     * ends, whether it completes or fails.
     */
    private fun followUpMember(message: String) {
        Observable
            .from(dataHelper?.selectedMembers)
            .doOnNext(Action1<RoomMember?> {
                // One tracking call is made per selected member, before that member's message
                // request.
                MessageSendTracker.trackSendMessage(this.dataHelper?.applicationDetail?.topic?.id,
                    this.dataHelper?.applicationDetail?.topic?.name,
                    this.dataHelper?.applicationDetail?.topic?.dateStarted,
                    "文本",
                    it?.userId,
                    "后续联络",
                    null,
                    this.dataHelper?.applicationDetail?.roomId,
                    this.dataHelper?.applicationDetail?.topic?.duration,
                    this.dataHelper?.applicationDetail?.topic?.topicType,
                    null,
                    "hello")
            })
            .flatMap(Func1<RoomMember?, Observable<Boolean>> { member ->
                member?.userProfile?.emchatId?.let { buildSendRequest(it, member?.userId, message) }
                    ?: Observable.just(false)
            })
            .doOnCompleted(Action0 {
                // Runs once all per-member sends finish. Because buildSendRequest turns its errors
                // into false, one failed message does not stop this step.
                RxBus.post(ResIdHolder(R.id.union_hall_refresh_member_list_null))
                NotificationSettingsPrompter
                    .showNotificationSettingsPrompt(activity, "say_hello",
                        "为即时通知你对方的回复，请授权我们发推送给你")
            })
            .doAfterTerminate(Action0 { sending = false })
            .subscribe(Action1<Boolean> {
                // nothing
            }, HttpErrorToastHandler(this))
    }

    /**
     * Saves the loaded flag and the whole helper as JSON, under the keys onReadArguments reads
     * back.
     */
    override fun onSaveState(state: Bundle?) {
        super.onSaveState(state)
        state?.run {
            putBoolean("refresh-data-successfully-for-last-time", refreshed)
        }
        state?.run {
            putString("data-helper", Gson().toJson(dataHelper))
        }
    }

    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)
        arguments?.run {
            // These keys match the ones written by newInstance.
            applicationId = getString("id")
            needSkipButton = getBoolean("need_skip_button")
        }
        // args is read with the keys onSaveState writes. A missing or unparsable helper leaves
        // dataHelper null, since the exception is only logged.
        args?.run {
            refreshed = getBoolean("refresh-data-successfully-for-last-time")
            try {
                dataHelper = Gson().fromJson(getString("data-helper"),
                    object : TypeToken<MemberSelectionData>() {}.type)
            } catch (e: Exception) {
                DebugLog.debug("SayHelloFragment", e.message)
            }
        }
        // Guarantees a non-null helper for setupRecyclerView, which uses !!.
        if (dataHelper == null) {
            dataHelper = MemberSelectionData()
        }
    }

    /**
     * Toggles selection of the first loaded member whose emchatId matches the event: a selected
     * member is removed and an unselected one is added. The row is redrawn only if the helper
     * reports that the change took effect; tapping the same member twice first selects it, then
     * deselects it.
     */
    private fun handleEvent(event: PageChatEvent) {
        val data = dataHelper?.dataList ?: return
        var entity: RoomMember? = null
        for (item in data) {
            if (item?.userProfile?.emchatId == event.emChatId) {
                entity = item
                break
            }
        }
        if (entity != null) {
            if (dataHelper?.selectedMembers?.contains(entity) == true) {
                if (dataHelper?.removeMember(entity) == true) {
                    highlightMember(entity)
                }
            } else {
                if (dataHelper?.addMember(entity) == true) {
                    highlightMember(entity)
                }
            }
        }
    }

    /**
     * Only visible positions are scanned, so when the member is off screen no row is updated here.
     * The first row whose adapter name equals the member's emchatId gets the helper's current
     * selection state, and the loop stops there.
     */
    private fun highlightMember(member: RoomMember) {
        (recyclerView?.layoutManager as? FlexboxLayoutManager)?.run {
            val start = findFirstVisibleItemPosition()
            val end = findLastVisibleItemPosition()
            for (index in start..end) {
                val name = (recyclerView?.adapter as? SayHelloMemberAdapter)?.getMemberName(index)
                if (!name.isNullOrEmpty() && name == member.userProfile?.emchatId) {
                    (recyclerView?.findViewHolderForAdapterPosition(index) as? SayHelloMemberViewHolder)
                        ?.updateSelectedState(dataHelper?.containsMember(member) == true)
                    return
                }
            }
        }
    }

    /**
     * Sends one text message to the member's chat id. The toast handler reports errors, except a
     * HyphenateException with code 210, which stays silent. onErrorReturn then turns every error
     * into false, so the flatMap in followUpMember keeps going.
     */
    private fun buildSendRequest(
        emId: String,
        uId: String?,
        message: String,
    ): Observable<Boolean> =
        MessageSender.sendChatTextMessage(emId, message, dataHelper?.applicationDetail?.topic?.id,
            null, null, UserSession.account?.uid, uId, null, false, false)
            .doOnError(object : HttpErrorToastHandler(this@SayHelloFragment) {
                override fun onError(throwable: Throwable) {
                    (throwable as? HyphenateException)?.run {
                        if (errorCode == 210) {
                            return
                        }
                    }
                    super.onError(throwable)
                }
            })
            .onErrorReturn(Func1<Throwable, Boolean> { false })

    /**
     * Handles both buttons; the keyboard is hidden after every click, whichever view it came from.
     */
    private val gkOnClickListener =
        object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View?) {
                when (viewId) {
                    R.id.say_hello_button -> {
                        HashMap<String, Any>().apply {
                            put("element_content", "打招呼")
                        }.let { SensorsClickUtils.trackClick(SA_APP_VIEW_SCREEN_HELPER, it) }
                        submitWithDefault()
                    }
                    R.id.skipButton -> {
                        HashMap<String, Any>().apply {
                            put("element_content", "跳过")
                        }.let { SensorsClickUtils.trackClick(SA_APP_VIEW_SCREEN_HELPER, it) }
                        // The skip action posts a ResIdHolder with no id.
                        RxBus.post(ResIdHolder())
                    }
                }
                KeyboardUtils.hideKeyboard(activity, editText)
            }
        }

    /**
     * Nothing is sent before data has loaded or when no member is selected. Empty input falls back
     * to setupBackButton, the same nickname-formatted text that updateHint shows as the hint.
     */
    private fun submitWithDefault() {
        if (!refreshed) {
            return
        }
        val selectedMembersNotEmpty = !dataHelper?.selectedMembers.isNullOrEmpty()
        if (!selectedMembersNotEmpty) {
            return
        }
        val text = editText?.text?.toString()
        sendHello(if (text.isNullOrEmpty()) setupBackButton() else text)
    }

    override fun onInitViews(savedFragmentState: Bundle?) {
        super.onInitViews(savedFragmentState)
        // The toolbar title is fixed text, while titleView gets its text from the string resource.
        setTitle("聚会结束")
        titleView10 = findViewById(R.id.titleView) as TextView?
        titleView10?.text = getString(R.string.masked_ball_say_hello_title)
        setupRecyclerView()
        editText = findViewById(R.id.edit_text) as EditText?
        sayHelloButton = findViewById(R.id.say_hello_button) as TextView?
        sayHelloButton?.setOnClickListener(gkOnClickListener)
        skipButton = findViewById(R.id.skipButton) as TextView?
        skipButton?.run {
            setOnClickListener(gkOnClickListener)
            // The skip button is hidden unless the need_skip_button argument was true.
            if (!needSkipButton) {
                visibility = View.GONE
            }
        }
    }

    companion object {

        /**
         * Only the application id and the skip flag go into arguments; member data is fetched, or
         * restored from saved state, later.
         */
        fun newInstance(
            applicationId: String,
            needSkipButton: Boolean = false,
        ): SayHelloFragment {
            return SayHelloFragment().apply {
                arguments = Bundle().apply {
                    putString("id", applicationId)
                    putBoolean("need_skip_button", needSkipButton)
                }
            }
        }
    }
}
