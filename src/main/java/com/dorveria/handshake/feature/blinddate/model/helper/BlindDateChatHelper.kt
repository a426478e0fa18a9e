/*
 * Keeps a blind-date room's chat list in a RecyclerView in step with the chat SDK's messages.
 * updateChatInfo stores the room id and builds a member map from the room roster, then either
 * reattaches members to the messages already shown or loads the latest page. Both loaders turn SDK
 * messages into list items through buildMessageItem and hand them to the adapter on the main
 * thread, sharing one subscription field. A latest-page load cancels any pending request first. A
 * message listener, added in onCreate and removed in onDestroy, reloads the latest page for
 * messages sent to this room, and an RxBus event does the same.
 */
package com.dorveria.handshake.feature.blinddate.model.helper

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.blinddate.view.adapter.ChatMessageAdapter
import com.dorveria.handshake.feature.maskedball.view.ItemHeightMonitor
import com.dorveria.handshake.feature.maskedball.view.ItemLinearLayoutManager
import com.dorveria.handshake.board.data.BlindDateRoomInfo
import com.dorveria.handshake.board.model.Placeholder
import com.dorveria.handshake.chat.listener.LoggingMessageListener
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.popup.model.NamedChatMember
import com.dorveria.handshake.popup.model.PlainChatMember
import com.dorveria.handshake.popup.model.PopupChatMember
import com.dorveria.handshake.popup.model.PopupChatMessage
import kotlin.math.abs
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class BlindDateChatHelper : VideoBlindDateFragmentObserver() {

    private var recyclerView: RecyclerView? = null
    private var adapter: ChatMessageAdapter? = null
    /**
     * True while the list is not idle; it stops automatic scrolling from fighting the user's drag.
     */
    private var scrolling = false
    /**
     * Blocks a second older-page request while one is running; doOnTerminate and cancelLoading
     * reset it.
     */
    private var loading = false
    /**
     * Set when an older-page request returns nothing, which stops further loads at the top.
     */
    private var latestLoaded = false

    private val layoutHelper = ItemHeightMonitor()
    /**
     * Becomes true after the first latest-page load succeeds. From then on, roster changes only
     * reattach members, and later latest loads pass false to loadChatMessages.
     */
    private var showingHistory = false
    private var subscription: Subscription? = null
    /**
     * Lazy, so the same listener instance is both added and removed.
     */
    private val chatListener by lazy {
        object : LoggingMessageListener() {
            override fun onMessageReceived(messages: MutableList<EMMessage>?) {
                super.onMessageReceived(messages)
                onNewMessagesReceived(messages)
            }
        }
    }

    private var chatId: String? = null
    /**
     * Keyed by message id, so a gift message keeps the same background when the list is rebuilt.
     */
    private val giftBackgrounds: MutableMap<String, Int> = HashMap()
    /**
     * Keyed by the member's chat id; a message's from or chat id is looked up here to find its
     * sender or joined member.
     */
    private val userInfos: MutableMap<String?, PopupChatMember> = HashMap()

    /**
     * Must run before any update is shown, because updateMessages returns early while recyclerView
     * is null.
     */
    fun initView() {
        val fragment = fragment ?: return
        recyclerView = fragment.findView<RecyclerView>(R.id.rv_messages)?.apply {
            setHasFixedSize(true)
            layoutManager = ItemLinearLayoutManager(context, layoutHelper)

            layoutHelper.attachTo(this)
            observeLayoutChanges(this)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    scrolling = newState != RecyclerView.SCROLL_STATE_IDLE
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val canScrollDown =  recyclerView.canScrollVertically(1)
                        val canScrollUp =  recyclerView.canScrollVertically(-1)
                        // Able to scroll down but not up means the list rests at its top, which
                        // triggers a load of the page before the first item.
                        if (canScrollDown && !canScrollUp && !latestLoaded) {
                            // 滑到顶部时加载更早的消息
                            loadOlderMessages()
                        }
                    }
                }
            })
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        EMClient.getInstance().chatManager().addMessageListener(getChatListener())
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelLoading()
        EMClient.getInstance().chatManager().removeMessageListener(getChatListener())
    }

    override fun onFragmentCreated() {
        fragment?.apply {
            // Ties the RxBus subscription to the fragment lifecycle, so each Placeholder event
            // reloads the latest page only while the fragment lives.
            val subscription = bindToLifecycle(RxBus.observe(Placeholder::class.java))
                .subscribe({ loadLatestMessages() }, IgnoreThrowableAction())
            addSubscription(subscription)
        }
    }

    private fun getChatListener(): LoggingMessageListener {
        return chatListener
    }

    private fun hasUserInfos(): Boolean {
        return userInfos.isNotEmpty()
    }

    private fun loadOlderMessages() {
        // Older pages are only fetched after the first page is shown and while no other older load
        // runs.
        if (!showingHistory || loading) return
        val chatId = chatId
        if (chatId.isNullOrEmpty()) return
        // The oldest shown message's id is the anchor for the page before it; an empty list leaves
        // nothing to anchor on.
        val msgId = adapter?.currentList?.firstOrNull()?.emMessage?.msgId ?: return
        if (msgId.isEmpty()) return

        loading = true
        // Replaces the shared subscription without cancelling it, so cancelLoading only reaches
        // the most recent request.
        subscription = loadChatMessagesFrom(chatId, msgId)
            .map { messages -> messages?.map { buildMessageItem(it) } }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnTerminate { loading = false }
            .subscribe({ popupMessages ->
                if (!popupMessages.isNullOrEmpty()) {
                    // Captured so the scroll after submitting can find where the old first item
                    // ended up.
                    val loadedItemCount = popupMessages.size
                    adapter?.submitMessages(popupMessages) {
                        scrollToPreviousItem(loadedItemCount)
                    }
                } else {
                    latestLoaded = true
                    fragment?.apply { showShortToast(getString(R.string.loaded_all_messages)) }
                }
            }, HttpErrorToastHandler(fragment?.context))
    }

    private fun loadLatestMessages() {
        cancelLoading()
        val chatId = chatId
        if (chatId.isNullOrEmpty()) return
        subscription = loadChatMessages(chatId, !showingHistory)
            .map { messages -> messages?.map { buildMessageItem(it) } }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ popupMessages ->
                showingHistory = true
                // Replaces the shown list with this page; older pages instead go through
                // submitMessages.
                updateMessages(popupMessages)
            }, HttpErrorToastHandler(fragment?.requireContext()))
    }

    private fun scrollToBottom() {
        val recyclerView = recyclerView ?: return
        val itemCount = recyclerView.adapter?.itemCount ?: 0
        val lastIndex = itemCount - 1
        // With one item lastIndex is 0, so no scroll is made; an empty list gives -1.
        if (lastIndex > 0) recyclerView.scrollToPosition(lastIndex)
    }

    private fun cancelLoading() {
        // Unsubscribes only a still-active request, then clears the loading flag so older loads
        // can start again.
        subscription?.apply { if (!isUnsubscribed) unsubscribe() }
        subscription = null
        loading = false
    }

    private fun attachUserInfos() {
        val messages = adapter?.currentList
        if (messages.isNullOrEmpty()) return

        // Rewrites sender and joined-member info on the existing items in place, then commits the
        // same list again.
        messages.subList(0, messages.size).onEach { message ->
            message.popupChatMember = userInfos[message.emMessage.from]
            if (message.isGkSysInfo) {
                val memberId = message.emMessage.getEmChatId()
                val memberInfo = memberId?.let { userInfos[it] }
                message.memberJoinedInfo = memberInfo?.run {
                    NamedChatMember(userId, nickname)
                }
            }
        }
        updateMessages(messages)
    }

    private fun maybeScrollToBottom(mineLatest: Boolean?, nearBottom: Boolean?) {
        if (scrolling) return
        // Either flag being null never triggers a scroll. Otherwise the list jumps down when the
        // newest message is the user's own or when isOverflowing reported false.
        if (mineLatest == true || nearBottom == false) scrollToBottom()
    }

    private fun onNewMessagesReceived(messages: List<EMMessage?>?) {
        val chatId = chatId
        // Messages arriving before a roster is known are ignored.
        if (chatId.isNullOrEmpty() || !hasUserInfos()) return
        // One matching message in the batch is enough to reload the whole latest page.
        val isConcernedChat = messages?.find { it?.to == chatId } != null
        if (isConcernedChat) loadLatestMessages()
    }

    private fun updateMessages(messages: List<PopupChatMessage>?) {
        val recyclerView = recyclerView ?: return
        // Both values are read before the commit, so they describe the list before the new
        // messages.
        val nearBottom = layoutHelper.isOverflowing()
        val mineLatest = messages?.lastOrNull()?.isFromUser(EMClient.getInstance().currentUser)

        if (adapter == null) {
            // The adapter is created once, on the first update, with the role tag of the current
            // user.
            adapter = ChatMessageAdapter(state, safeId, roomInfo?.let(::resolveRoleTag))
            recyclerView.adapter = adapter
        }

        adapter?.commitMessages(messages) {
            maybeScrollToBottom(mineLatest, nearBottom)
        }
    }

    fun updateChatInfo(info: BlindDateRoomInfo?) {
        val chatId = info?.getRoomId()
        this.chatId = chatId
        // A missing room clears the roster, which also makes onNewMessagesReceived ignore incoming
        // messages.
        if (info == null || chatId == null) {
            userInfos.clear()
            return
        }

        // The roster is added in the order captains, cupid, guests, then audience. A later entry
        // with the same chat id overwrites an earlier one, so an id in both guest and audience
        // lists ends up with audience info.
        val userInfos = mutableMapOf<String?, PopupChatMember>().apply {
            info.chatCaptainList?.forEach {
                it?.let { captain -> captain.toCaptainMember() }?.apply { put(emChatId, this) }
            }

            info.cupid?.let { cupid -> cupid.toConversationMember() }?.apply { put(emChatId, this) }
            info.guestList?.forEach {
                it?.let { guest -> guest.toConversationMember() }?.apply { put(emChatId, this) }
            }

            info.audienceMemberList?.forEach {
                it?.let { audience -> audience.toCrowdMember() }?.apply { put(emChatId, this) }
            }
        }

        this.userInfos.clear()
        // The old map is cleared even when the new one is empty, so stale members never stay
        // attached.
        if (userInfos.isNotEmpty()) this.userInfos.putAll(userInfos)

        if (showingHistory) attachUserInfos() else loadLatestMessages()
    }

    private fun resolveRoleTag(info: BlindDateRoomInfo): PlainChatMember? {
        return when {
            // Checked in order, so the first true flag wins. For example, isCupid and isGuest both
            // true gives "cupid".
            info.isCupid == true -> PlainChatMember("cupid")
            info.isSpecialGuest == true -> PlainChatMember("special_guest")
            info.isGuest == true -> PlainChatMember("guest")
            info.isAudience == true -> PlainChatMember("crowd")
            else -> null
        }
    }

    private fun observeLayoutChanges(recyclerView: RecyclerView) {
        recyclerView.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            val bottomChange = abs(oldBottom - bottom)
            // Layout edges are in pixels. For example, oldBottom 1800 and bottom 1000 give a
            // change of 800 ≥ 250 and scroll down, while a 100 px change does nothing.
            val bottomChanged = bottomChange >= 250
            if (bottomChanged && recyclerView.height > 0) {
                // Posted so the scroll runs after the current layout pass has finished.
                recyclerView.post { scrollToBottom() }
            }
        }
    }

    private fun scrollToPreviousItem(loadedItemCount: Int) {
        if (loadedItemCount <= 0 || scrolling) return

        recyclerView?.postOnAnimation {
            recyclerView?.apply {
                val layoutManager = layoutManager as? LinearLayoutManager
                val firstCompletelyVisibleItemPosition =
                    layoutManager?.findFirstCompletelyVisibleItemPosition()
                // After older items are prepended, the old first item sits at index
                // loadedItemCount. For example, with 20 loaded and item 20 first fully visible,
                // scrolling to 19 shows one new item above it.
                if (firstCompletelyVisibleItemPosition != RecyclerView.NO_POSITION &&
                    firstCompletelyVisibleItemPosition == loadedItemCount) {
                    scrollToPosition(loadedItemCount - 1)
                }
            }
        }
    }

    private fun buildMessageItem(emMessage: EMMessage): PopupChatMessage {
        return if (emMessage.isGiftMessage()) {
            // The gift giver's avatar comes from the roster entry for the sender's chat id, not
            // from the message itself.
            val avatarUrl = emMessage.getFromEmChatId()
                ?.let { userInfos[it] }
                ?.avatar
            // A random background is chosen only the first time this message id is seen.
            val bgRes = giftBackgrounds.getOrPut(emMessage.msgId, { getRandomAvatarRes() })
            PopupChatMessage(userInfos[emMessage.from], emMessage, giftGiverAvatar = avatarUrl,
                giftMsgBg = bgRes)
        } else {
            if (emMessage.isSysInfoMessage()) {
                val memberId = emMessage.getEmChatId()
                val memberInfo = memberId?.let { userInfos[it] }
                val memberJoinedInfo = memberInfo?.run {
                    NamedChatMember(userId, nickname)
                 }
                PopupChatMessage(userInfos[emMessage.from], emMessage,
                    memberJoinedInfo = memberJoinedInfo)
            } else {
                PopupChatMessage(userInfos[emMessage.from], emMessage)
            }
        }
    }
}
