/*
 * A friend picker that lets the user choose up to 10 friends from their relationship list and then
 * shares one payload with them: a topic invitation, a square post, a moment record, a user card or
 * a study room. create() packs the payload into the arguments. onReadArguments reads it back and
 * restores or creates the SearchState. onRefresh fills SearchState.dataList from the network.
 * FriendSelection events on RxBus that carry this page's hashId edit
 * SearchState.selectedFriendList, and updateViews then redraws the send button and both lists.
 * Both adapters are built with the same dataHelper, so they read the same state this fragment
 * mutates. The send button ends in dispatchSelection, which picks the first payload that is set.
 */
package com.dorveria.handshake.feature.groupchat.view.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.groupchat.model.FriendSelection
import com.dorveria.handshake.room.model.SearchState
import com.dorveria.handshake.groupchat.adapter.FriendListAdapter
import com.dorveria.handshake.groupchat.adapter.FriendSelectedAdapter
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.EmptyAction
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.ChatInviteMessage
import com.dorveria.handshake.feature.maskedball.model.ShareInfo
import com.dorveria.handshake.feature.maskedball.model.StringPair
import com.dorveria.handshake.feature.maskedball.model.UserBrief
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender
import com.dorveria.handshake.feature.maskedball.model.chat.ShareHelper
import com.dorveria.handshake.feature.maskedball.model.event.ConversationEventBase
import com.dorveria.handshake.feature.moment.controller.MomentShareController
import com.dorveria.handshake.feature.studyroom.helper.StudyRoomBrief
import com.dorveria.handshake.api2.ChatApi
import com.dorveria.handshake.model4.MessageLimit
import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.network5.RetrofitClient
import com.dorveria.handshake.network.api2.RelationshipApi
import com.dorveria.handshake.model5.ChatCreateResult
import com.dorveria.handshake.model5.CloseFeedback
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

class SelectFriendListFragment : FDSwipeRefreshListFragment<FriendListAdapter>() {
    /**
     * Holds the fetched friends (dataList), the current selection (selectedFriendList), the search
     * keyWord and the refreshedSuccessfullyForLastTime flag. It is null after onReset until
     * onReadArguments runs again, and while it is null, loading results, selections and keyword
     * changes are dropped.
     */
    private var dataHelper: SearchState? = null
    private var adapter2: FriendSelectedAdapter? = null
    private var sendButton: TextView? = null
    private var searchEdit: EditText?=null
    private var emptyLayout: ConstraintLayout? = null
    private var recyclerView2: RecyclerView? = null
    /**
     * The five payload fields are checked in a fixed order by dispatchSelection, so if more than
     * one is set only the first one in that order is shared.
     */
    private var invitationInfo: TopicInfo? = null
    private var sharePostInfo: ShareInfo? = null
    private var momentRecordId: String? = null
    private var shareUserInfo: UserBrief? = null
    private var shareStudyRoom: StudyRoomBrief? = null

    companion object {
        /**
         * invitation_info and moment_record_id are always written, even when null, while the other
         * three keys are written only when non-null; on read, a null or missing value both come
         * back as null.
         */
        fun create(
            invitationInfo: TopicInfo? = null,
            sharePostInfo: ShareInfo? = null,
            momentRecordId: String? = null,
            shareUserInfo: UserBrief? = null,
            shareStudyRoom: StudyRoomBrief? = null
        ): SelectFriendListFragment {
            val fragment =
                SelectFriendListFragment()
            val args = Bundle()
            args.putSerializable("invitation_info", invitationInfo)
            if (null != sharePostInfo) {
                args.putSerializable("share_square_post_info", sharePostInfo)
            }
            args.putString("moment_record_id", momentRecordId)
            if (shareUserInfo != null) args.putSerializable("share_user_info", shareUserInfo)
            if (shareStudyRoom != null) args.putSerializable("share_study_room", shareStudyRoom)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Fires only while resumed and visible, and only when there is no state yet or the last load
     * failed. The reload waits styleId milliseconds and is bound to the lifecycle. Each of the
     * three hooks below may schedule its own timer.
     */
    private fun scheduleAutoRefresh() {
        if (isResumed && isVisible) {
            val dataHelper = this.dataHelper
            if (dataHelper == null || !dataHelper.refreshedSuccessfullyForLastTime) {
                addSubscription(bindToLifecycle(Observable.timer(
                    styleId.toLong(),
                    TimeUnit.MILLISECONDS
                )).subscribe({ refreshData() }, IgnoreThrowableAction()))
            }
        }
    }

    override fun onShow() {
        super.onShow()
        scheduleAutoRefresh()
    }
    override fun onResume() {
        super.onResume()
        scheduleAutoRefresh()
    }
    override fun onViewAttachedToWindow(v: View) {
        super.onViewAttachedToWindow(v)
        scheduleAutoRefresh()
    }

    /**
     * The whole list comes from a single request and hasMore is always set to false, so a
     * load-more request only stops the loading indicator.
     */
    override fun onLoadMore() {
        stopLoading()
    }
    override fun onRefresh() {
        loadFriendList()
    }

    /**
     * The doOnNext and doOnError steps record whether this load succeeded, and scheduleAutoRefresh
     * uses that to decide whether to retry. doAfterTerminate stops the loading indicator on both
     * success and error.
     */
    private fun loadFriendList() {
        addSubscription(bindToLifecycle(createFriendListObservable())
                .doOnNext {
                    setHasMore(false)
                    dataHelper?.refreshedSuccessfullyForLastTime =
                        true
                }
                .doOnError {
                    setHasMore(false)
                    dataHelper?.refreshedSuccessfullyForLastTime =
                        false
                }
                .doAfterTerminate(Action0 {
                    stopLoading()
                })
                .subscribe({ setSelectedFriends(it) }, createErrorHandler()))
    }
    /**
     * A null list is stored as is; nothing happens when dataHelper is null.
     */
    private fun setSelectedFriends(list: MutableList<CloseFeedback>?) {
        val dataHelper = this.dataHelper
        if (dataHelper != null) {
            dataHelper.dataList = list
            updateViews()
        }
    }
    /**
     * With 3 friends selected, the button is enabled, reads "发送(3/10)" and has alpha 1.0. With 0
     * selected, it is disabled, reads "发送" and has alpha 0.4. The search field is hidden while the
     * friend list is empty, and emptyLayout is visible only while at least one friend is selected.
     */
    private fun updateViews() {
        val dataHelper = this.dataHelper
        val selectedCount = dataHelper?.selectedFriendList?.size ?: 0
        val sendButton = this.sendButton
        if (sendButton != null) {
            sendButton.isEnabled=selectedCount > 0
            sendButton.text=if(sendButton.isEnabled){
                "发送($selectedCount/10)"
            }else{"发送"}
            sendButton.alpha=if(sendButton.isEnabled) 1.0f else 0.4f
        }
        searchEdit?.visibility= if (dataHelper?.dataList.isNullOrEmpty()) View.GONE else View.VISIBLE
        emptyLayout?.visibility= if (dataHelper?.selectedFriendList.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Each adapter is refreshed only while its RecyclerView reference is still held, so this
        // does nothing after clearViews.
        recyclerView2?.let{
            adapter2?.refresh()
        }
        recyclerView?.let {
            adapter?.refresh()
        }
    }

    private fun createSearchState(): SearchState {
        return SearchState()
    }

    /**
     * Requests every relationship with a null argument on the io scheduler, drops null entries and
     * turns a null response into a null list.
     */
    private fun createFriendListObservable(): Observable<MutableList<CloseFeedback>?> {
        return RetrofitClient.getInstance()
                .createService(RelationshipApi::class.java)
                .getAllRelationships(null)
                .subscribeOn(Schedulers.io())
                .map(Func1<List<CloseFeedback>?, MutableList<CloseFeedback>?> { list ->
                    list?.filterNotNull()?.toMutableList()
                })
    }

    private fun createErrorHandler(): Action1<Throwable> {
        return HttpErrorToastHandler(this)
    }

    /**
     * The TypeToken keeps the full SearchState type for Gson when it restores the saved JSON.
     */
    private fun getHelperType(): Type {
        return object : TypeToken<SearchState>() {
        }.type
    }

    /**
     * 将选中的好友交给对应的分享方式发送
     */
    private fun dispatchSelection() {
        val dataHelper = this.dataHelper
        // Keeps only friends whose toUser has both a non-empty userId and a non-empty imId,
        // because the share paths address friends by one id or the other.
        val dataList = dataHelper?.selectedFriendList?.filterTo(ArrayList()) {
            !it.toUser?.userId.isNullOrEmpty()&& !it.toUser?.imId.isNullOrEmpty()
        }
        // If nothing is left after filtering, no payload is sent and the page stays open.
        if (dataList.isNullOrEmpty()) return
        if (invitationInfo != null) {
            shareTopicTo(dataList)
        } else if (sharePostInfo != null) {
            shareSquarePostTo(dataList)
        } else if (momentRecordId != null) {
            // Unlike the other branches, this one shows the toast and leaves at once, without
            // waiting for any result.
            MomentShareController.shareToFriends(momentRecordId!!, dataList)
            showShortToast("已发送")
            goBack()
        }else if(shareUserInfo!=null){
            shareUserCard(dataList)
        }else if(shareStudyRoom!=null){
            shareStudyRoomTo(dataList)
        }
    }

    override fun onReset() {
        super.onReset()
        // Drops the state so that a later onReadArguments builds or restores a fresh one.
        dataHelper?.clear()
        dataHelper = null
    }

    override fun clearViews() {
        super.clearViews()
        // Clearing these references makes updateViews skip the views once they are gone.
        adapter2 = null
        sendButton = null
        searchEdit = null
        emptyLayout = null
        recyclerView2 = null
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        addSubscription(bindToLifecycle(
                RxBus.observe(FriendSelection::class.java))
                        .filter(Func1<FriendSelection, Boolean> { it.pageId==hashId })
                .subscribe({ updateFriendSelection(it) }, IgnoreThrowableAction()))
    }

    override fun getLayoutId(): Int = R.layout.layout_fragment_selectfriend

    override fun createAdapter(): FriendListAdapter {
        return FriendListAdapter(dataHelper,hashId)
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        // Gets the same dataHelper and hashId as the main adapter, so both lists reflect one
        // selection.
        adapter2 = FriendSelectedAdapter(dataHelper,hashId)
        // The send button is looked up under the id searchAccount.
        sendButton=findView(R.id.searchAccount) as TextView?
        searchEdit=findView(R.id.searchEdit) as EditText?
        emptyLayout=findView(R.id.emptyLayout) as ConstraintLayout?
        recyclerView2=findView(R.id.recyclerView2) as RecyclerView?
        sendButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(i: Int, v: View) {
                dispatchSelection()
            }
        })
        searchEdit?.let {
            it.addTextChangedListener(object:TextWatcher{
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) { }
                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) { }
                override fun afterTextChanged(s: Editable?) {
                    // Stores the trimmed keyword, then refreshes both adapters through
                    // updateViews.
                    dataHelper?.keyWord=s?.toString()?.trim()
                    updateViews()
                }
            })
        }
        recyclerView2?.let{
            it.setHasFixedSize(true)
            it.itemAnimator = DefaultItemAnimator()
            it.adapter=adapter2
            // The adapter is detached when the list leaves the window and reattached on return
            // only if no adapter is set.
            it.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener{
                override fun onViewAttachedToWindow(v: View) {
                    if(v is RecyclerView&&v.adapter==null){
                        v.adapter = adapter2
                    }
                }

                override fun onViewDetachedFromWindow(v: View) {
                    if(v is RecyclerView){
                        v.adapter=null
                    }
                }
            })
        }
        // Picks up any text already in the search field before the first redraw.
        dataHelper?.keyWord=searchEdit?.text?.toString()?.trim()
        updateViews()
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        // Saves the whole SearchState, selections included, as JSON. A null dataHelper is written
        // as "null", which reads back as null and is then replaced with a new state.
        outState.putString("data-helper", Gson().toJson(dataHelper))
    }

    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)
        // The payload fields are read from the fragment's arguments property, while the saved
        // state is read from the args parameter.
        setMode("refresh")
        invitationInfo = arguments?.getSerializable(
            "invitation_info"
        ) as? TopicInfo
        sharePostInfo = arguments?.getSerializable(
            "share_square_post_info"
        ) as? ShareInfo
        momentRecordId = arguments?.getString("moment_record_id")
        shareUserInfo = arguments?.getSerializable(
            "share_user_info"
        ) as? UserBrief
        shareStudyRoom = arguments?.getSerializable(
            "share_study_room"
        ) as? StudyRoomBrief
        if (args == null) {
            dataHelper = createSearchState()
        } else {
            // A missing "data-helper" key makes Gson return null, and malformed JSON throws
            // JsonSyntaxException, which is also turned into null. In both cases a fresh
            // SearchState is created below.
            dataHelper = try {
                Gson().fromJson<SearchState>(args.getString("data-helper"), getHelperType())
            } catch (e: JsonSyntaxException) {
                null
            }
            if (dataHelper == null) {
                dataHelper = createSearchState()
            }
        }
        tracker.pageName="选择好友"
        tracker.topicId=invitationInfo?.topicId
        tracker.topicName=invitationInfo?.topicName
        // Only roomId keeps its previous tracker value when the invitation has none; the other
        // fields are overwritten even with null.
        invitationInfo?.roomId?.let{tracker.roomId=it}
        tracker.topicSort=invitationInfo?.topicCrowdType
        tracker.startTime=invitationInfo?.topicDateStarted
        tracker.chatDuration=invitationInfo?.topicDuration
        tracker.track()
    }

    private fun sendTextMessage(targetUserId: String?) {
        // Null or empty ids are ignored. The request is not added to the subscriptions, so it is
        // not bound to the lifecycle, and its result and any error are discarded.
        if (null != targetUserId && targetUserId.isNotEmpty()) {
            val chatApi = com.dorveria.handshake.network4.RetrofitClient.getInstance()
                .create(ChatApi::class.java)
            val messageLimitV1 =
                MessageLimit()
            messageLimitV1.setToUserId(targetUserId)
            messageLimitV1.setMsgLength(0)
            chatApi.sendChatMessage(null, messageLimitV1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(EmptyAction(), IgnoreThrowableAction())
        }
    }

    /**
     * After a successful send to sessionId, a ConversationEventBase is posted on RxBus, but only
     * when errorReqId is non-null. The callback runs on the io scheduler because there is no
     * observeOn.
     */
    private fun sendMessageAndNotify(sessionId: String?, errorReqId: String?) {
        if (!sessionId.isNullOrEmpty()) {
            val chatApi = com.dorveria.handshake.network4.RetrofitClient.getInstance()
                .create(ChatApi::class.java)
            val messageLimitV1 =
                MessageLimit()
            messageLimitV1.setToUserId(sessionId)
            messageLimitV1.setMsgLength(0)
            chatApi.sendChatMessage(null, messageLimitV1)
                .subscribeOn(Schedulers.io())
                .subscribe(object : Action1<OkFlag?> {
                    override fun call(okFlagV1: OkFlag?) {
                        if (null != errorReqId) {
                            RxBus.post(
                                ConversationEventBase(errorReqId)
                            )
                        }
                    }
                }, IgnoreThrowableAction())
        }
    }


    /**
     * Each StringPair whose isFlag is set triggers a follow-up message to first, with second as
     * the event id. The toast and goBack run only when the whole stream completes. On error,
     * createErrorHandler handles it and the page stays open.
     */
    private fun shareUserCard(list: MutableList<CloseFeedback>) {
        val info = shareUserInfo ?: return
        MessageSender.shareUserInfo(info, list)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnCompleted(Action0 {
                showShortToast("已发送")
                goBack()
            })
            .subscribe({ result: StringPair ->
                if (result.isFlag) {
                    sendMessageAndNotify(
                        result.first,
                        result.second
                    )
                }
            }, createErrorHandler())
    }

    private fun shareSquarePostTo(list: List<CloseFeedback>) {
        sharePostInfo?:return
        // Works the same way as shareUserCard, but for the square post.
        MessageSender.shareSquarePost(sharePostInfo!!, list)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnCompleted(Action0 {
                showShortToast("已发送")
                goBack()
            })
            .subscribe({ stringPairV1: StringPair ->
                if (stringPairV1.isFlag) {
                    sendMessageAndNotify(
                        stringPairV1.first, stringPairV1.second
                    )
                }
            }, createErrorHandler())
    }


    private fun shareStudyRoomTo(list: MutableList<CloseFeedback>){
        val info = shareStudyRoom ?: return
        // Works the same way as shareUserCard, but for the study room.
        MessageSender.shareStudyRoom(info, list)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnCompleted(Action0 {
                showShortToast("已发送")
                goBack()
            })
            .subscribe({ stringPairV1: StringPair ->
                if (stringPairV1.isFlag) {
                    sendMessageAndNotify(
                        stringPairV1.first,
                        stringPairV1.second
                    )
                }
            }, createErrorHandler())
    }





    private fun updateFriendSelection(selection: FriendSelection) {
        var changed = false
        val dataHelper = this.dataHelper
        if (dataHelper != null) {
            if (dataHelper.selectedFriendList == null) {
                // Creates the selection list on first use.
                dataHelper.selectedFriendList = ArrayList()
            }
            val selectedFriendList = dataHelper.selectedFriendList
            changed = if (selectedFriendList != null) {
                if (selection.isSelected) {
                    // 最多选择10个好友
                    if (selectedFriendList.size < 10) {
                        // Selecting an 11th friend is rejected, changed stays false and the views
                        // are not redrawn. add does not check whether the friend is already in the
                        // list.
                        selectedFriendList.add(selection.friend)
                        true
                    } else false
                } else {
                    // Removes every entry whose id equals the event friend's id; when that id is
                    // null or empty nothing is removed. removeAll reports whether anything
                    // changed.
                    selectedFriendList.removeAll{
                        !(selection.friend.id.isNullOrEmpty()||selection.friend.id!=it.id)
                    }
                }
            } else false
        }
        if (changed) {
            updateViews()
        }
    }

    /**
     * 发送邀请
     */
    private fun shareTopicTo(
        selectedSet: List<CloseFeedback>
    ) {
        val invitationInfo = invitationInfo ?: return
        val shareLabel = invitationInfo.typo
        val shareAction = invitationInfo.otherCodeId
        val shareId = invitationInfo.topicId
        val shareId2 = invitationInfo.roomId
        val requestedList: MutableList<String?> = ArrayList(selectedSet.size)
        for (userV11 in selectedSet) {
            // Throws if a friend lacks a userId, although dispatchSelection has already removed
            // such friends.
            requestedList.add(userV11.toUser?.userId?: throw NullPointerException())
        }
        // Creates the chat with "app", typo, otherCodeId, topicId, roomId and the selected user
        // ids.
        val shareSingle = ShareHelper.createFlashTalkRequest(
            "app",
            shareLabel, shareAction, shareId, shareId2, requestedList as MutableList<String>?
        )
        addSubscription(bindToLifecycle(shareSingle)
            .subscribe({ resultData: ChatCreateResult? ->
                if (resultData?.chatId.isNullOrEmpty()) return@subscribe
                // 拿到chatId后逐个发送邀请
                sendTopicInvitations(
                    invitationInfo, selectedSet, resultData!!.chatId!!
                )
                showShortToast("已发送")
                goBack()
            }, createErrorHandler()))
    }

    /**
     * 发送邀请
     */
    private fun sendTopicInvitations(
        selection: TopicInfo, selectedSet: List<CloseFeedback>, chatId: String
    ) {
        for (friend in selectedSet) {
            // Invitations are addressed by the friend's imId, and this throws if it is missing.
            val targetId = friend.toUser?.imId?:throw NullPointerException()
            // typo picks both codes: "join_room" gives what="invite_joining_room" and
            // topicTyp="join_room", and any other value gives "unknown" for both.
            val what = when (selection.typo) {
                "listening" -> "invite_listening"
                "join_room" -> "invite_joining_room"
                "topic_apply" -> "invite_applying_topic"
                else -> "unknown"
            }
            // Missing nickname and topic fields become empty strings in the message.
            val myName = UserSession.account?.nickname ?: ""

            val topicName = selection.topicName ?: ""
            val topicIcon = selection.topicIcon ?: ""
            val topicDateStarted = selection.topicDateStarted ?: ""
            val topicDateEnded = selection.topicDateEnd ?: ""
            val topicTyp: String = when (selection.typo) {
                "listening" -> "listening"
                "join_room" -> "join_room"
                "topic_apply" -> "topic_apply"
                else -> "unknown"
            }
            val message = ChatInviteMessage(
                what, myName, topicName,
                topicIcon, topicDateStarted, topicDateEnded, topicTyp, chatId
            )
            val requireValue = UserSession.account
            val fromImId = requireValue?.uid
            val fromUserId = friend.toUser?.userId
            // fromUserId gets the current account's uid, and userId gets the friend's userId. Once
            // the send emits, sendTextMessage follows up to that userId. This subscription is not
            // bound to the lifecycle.
            MessageSender.sendConversationMessage(
                targetId, message,
                fromUserId = fromImId, userId = fromUserId
            ).subscribe(object : Action1<Boolean?>{
                override fun call(it: Boolean?) {
                    sendTextMessage(friend.toUser?.userId)
                }
            },
                IgnoreThrowableAction()
            )

        }
    }
}
