/*
 * Keeps one bar's list of square chat notices in step with the server and with incoming chat
 * messages. fetchNotices loads up to 100 notices for mBarId, stores them in mNotices keyed by each
 * user's chat id, and passes copies to the adapter while toggling the empty image. Three kinds of
 * bus event from the fragment trigger a full reload, while a ConversationRef event clears one
 * entry's unread count. The chat listener is added in onCreate and removed in onDestroy. Messages
 * from senders already listed only refresh their unread counts, and bar messages from unlisted
 * senders cause a reload.
 */
package com.dorveria.handshake.feature.bar.view.helper

import android.view.View
import android.widget.ImageView

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.text.PagedState
import com.dorveria.handshake.feature.bar.utils.BarChatNotice
import com.dorveria.handshake.feature.bar.utils.BarRepository
import com.dorveria.handshake.feature.bar.utils.UnreadCount
import com.dorveria.handshake.feature.bar.view.adapter.BarChatNoticeAdapter
import com.dorveria.handshake.feature.blinddate.model.helper.FdFragmentObserver
import com.dorveria.handshake.feature.maskedball.model.event.CafeChatEvent
import com.dorveria.handshake.feature.maskedball.model.event.CafeChatParams
import com.dorveria.handshake.feature.maskedball.model.event.ConversationRef
import com.dorveria.handshake.feature.maskedball.model.event.ToUserEvent
import com.dorveria.handshake.feature.maskedball.view.helper.isBarMessage
import com.dorveria.handshake.chat.listener.LoggingMessageListener
import com.dorveria.handshake.net.model.HttpErrorToastHandler

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1

class BarSquareChatNoticeHelper(private val mBarId: String?) : FdFragmentObserver() {

    private var mEmptyImageView: ImageView? = null
    private var mRecyclerView: RecyclerView? = null

    private val mAdapter = BarChatNoticeAdapter()
    /**
     * Cache keyed by the sender's chat id; insertion order follows the server's order, which is
     * the order shown.
     */
    private val mNotices = LinkedHashMap<String, BarChatNotice>()

    private val mPagedNotices = PagedState<BarChatNotice>()
    private var mIsLoadingMore = false
    /**
     * Guards fetchNotices so overlapping triggers such as bus events and new messages start only
     * one request at a time; cleared on success or error.
     */
    private var mIsRefreshing = false

    /**
     * Lazy, so add and remove receive the same listener instance; removal only matches that exact
     * object.
     */
    private val mMessageListener by lazy {
        object : LoggingMessageListener() {
            override fun onMessageReceived(list: MutableList<EMMessage>?) {
                super.onMessageReceived(list)
                onNewMessages(list)
            }
        }
    }

    override fun onFragmentCreated() {
        super.onFragmentCreated()
        fragment?.let {
            // The first three subscriptions only trigger a reload and ignore their payloads; all
            // are bound to the fragment lifecycle, and their errors are swallowed.
            it.addSubscription(it.bindToLifecycle(RxBus.observe(CafeChatParams::class.java))
                    .subscribe(Action1 { refreshNotices() }, IgnoreThrowableAction()))
            it.addSubscription(it.bindToLifecycle(RxBus.observe(CafeChatEvent::class.java))
                    .subscribe(Action1 { refreshNotices() }, IgnoreThrowableAction()))
            it.addSubscription(it.bindToLifecycle(RxBus.observe(ToUserEvent::class.java))
                    .subscribe(Action1 { refreshNotices() }, IgnoreThrowableAction()))
            it.addSubscription(it.bindToLifecycle(RxBus.observe(ConversationRef::class.java))
                    .subscribe(Action1<ConversationRef> { removeNotice(it.conversationId) }, IgnoreThrowableAction()))
        }
    }

    fun initViews() {
        fragment?.let {
            mEmptyImageView = it.findView(R.id.image_view_empty)
            mRecyclerView = it.findView(R.id.recycler_view) as RecyclerView?
            mRecyclerView?.let {
                it.setHasFixedSize(true)
                it.adapter = mAdapter
                it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                            // 可向下滚动且已位于顶部
                            if (recyclerView.canScrollVertically(1) && !recyclerView.canScrollVertically(-1) && !mIsLoadingMore) {
                                loadMore()
                            }
                        }
                    }
                })
            }
        }
    }

    private fun refreshNotices() {
        fetchNotices()
    }

    fun fetchNotices() {
        if (mIsRefreshing) return
        if (mBarId.isNullOrEmpty()) return
        mIsRefreshing = true
        // Passes true to both nextPage and updatePage with a page size of 100; the result replaces
        // the whole cache in setNotices.
        BarRepository.fetchBarCoffeeChats(mBarId, mPagedNotices.nextPage(true), 100)
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(object : Action0 {
                    override fun call() {
                        mIsRefreshing = false
                    }
                })
                .subscribe(Action1 {
                    setNotices(it)
                    mPagedNotices.updatePage(true, it)
                    refreshAdapter()
                }, HttpErrorToastHandler(fragment?.requireContext()))
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // 添加消息监听器
        EMClient.getInstance().chatManager().addMessageListener(mMessageListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 移除消息监听器
        EMClient.getInstance().chatManager().removeMessageListener(mMessageListener)
    }

    private fun loadMore() {
        // not support
    }

    private fun setNotices(data: List<BarChatNotice>?) {
        // Built into a new map before being swapped in: entries without a chat id are dropped, and
        // a repeated id keeps its first position but holds the later notice, e.g. [A:x, B:none,
        // C:x] yields {x: C}.
        val notices = LinkedHashMap<String, BarChatNotice>()
        data?.forEach {
            val user = it.coffeeChat.userInfo
            val emChatId = user?.emchatId
            if (!emChatId.isNullOrEmpty()) {
                notices[emChatId] = it
            }
        }
        // 更新本地缓存
        mNotices.clear()
        mNotices.putAll(notices)
    }

    private fun refreshAdapter() {
        val data = ArrayList<BarChatNotice>(mNotices.size)
        // Passes copies, so later in-place edits to cached notices, such as unread counts, are not
        // made on objects the adapter already holds.
        mNotices.values.forEach { data.add(it.copy()) }
        // 切换空白页面
        mEmptyImageView?.visibility = if (data.isNotEmpty()) View.GONE else View.VISIBLE
        mAdapter.submitList(data)
    }

    private fun onNewMessages(data: List<EMMessage?>?) {
        val ec = EMClient.getInstance()
        val owner = ec.currentUser
        // Without a logged-in user no message can be matched, so the whole batch is ignored.
        if (owner.isNullOrEmpty()) return
        val targets = mNotices.keys
        val existUsers = HashSet<String>()
        val newUsers = HashSet<String>()
        data?.forEach {
            if (it == null) return@forEach
            val to = it.to
            if (owner != to) return@forEach
            val from = it.from
            if (from.isNullOrEmpty()) return@forEach
            // A listed sender only needs its unread count refreshed; an unlisted sender counts
            // only when the message is a bar message.
            if (targets.contains(from)) {
                existUsers.add(from)
            } else if (it.isBarMessage()) {
                newUsers.add(from)
            }
        }
        // 拉取用户信息
        if (existUsers.isNotEmpty()) {
            fetchUserInfo(existUsers)
        }
        // 拉取广场顾客聊天信息
        if (newUsers.isNotEmpty()) {
            // One reload covers every new sender in the batch, however many there are.
            refreshNotices()
        }
    }

    private fun fetchUserInfo(userIds: Set<String>?) {
        if (userIds.isNullOrEmpty()) return
        // Counts are applied on the main thread; errors are dropped, and the old counts stay in
        // place.
        BarRepository.fetchUnreadCounts(userIds)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1 { applyUserInfo(it) }, IgnoreThrowableAction())
    }

    private fun applyUserInfo(data: Map<String, UnreadCount>?) {
        // Counts for ids not in the cache are ignored; the adapter is refreshed once, after all
        // updates.
        if (data.isNullOrEmpty()) return
        data.forEach {
            val userId = it.key
            val notice = mNotices[userId]
            if (notice != null) {
                notice.unreadCount = it.value.unreadCount
            }
        }
        refreshAdapter()
    }

    private fun removeNotice(entityId: String?) {
        if (entityId.isNullOrEmpty()) return
        // Refreshes only when the conversation is listed; unknown ids change nothing.
        if (mNotices.keys.contains(entityId)) {
            // 清空未读数
            mNotices[entityId]?.unreadCount = null
            // 刷新适配器
            refreshAdapter()
        }
    }
}
