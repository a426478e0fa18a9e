package com.dorveria.handshake.feature.chat.view.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.common.helper.data.DataHelper
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.ui.adapter.DataListAdapter
import com.dorveria.handshake.common.list.pager.PagerHelper
import com.dorveria.handshake.common.view.fragment.SingleDataListFragment
import com.dorveria.handshake.feature.chat.view.viewholder.ChatBlackViewHolder
import com.dorveria.handshake.im.model.ChatBlackUser
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.module.account.common.event.LoginEvent
import com.dorveria.handshake.profile.event.LogoutEvent
import com.dorveria.handshake.module.chat.data.ChatBlackManager
import com.dorveria.handshake.module.chat.data.UnblockEvent
import com.dorveria.handshake.module.chat.view.DividerDecoration
import com.dorveria.handshake.module.chat.view.adapter.ChatBlackAdapter
import java.lang.reflect.Type
import rx.Observable
import rx.functions.Action1

/**
 * Paged list of blocked chat users. A successful unblock removes the row locally and then reloads
 * the list.
 */
class ChatBlackListFragment : SingleDataListFragment<ChatBlackUser, ChatBlackViewHolder>() {
    companion object {
        fun newInstance(): ChatBlackListFragment {
            return ChatBlackListFragment()
        }
    }

    override fun registerEventListeners() {
        super.registerEventListeners()
        // Clear the cached rows before refreshing, so the list from the previous account is not
        // shown while the new request runs.
        this.addSubscription(bindToLifecycle(EventBus.toObservable(LoginEvent::class.java)).subscribe(Action1 {
            this.dataHelper?.clear()
            this.refreshAdapter()
            this.refresh()
        }, ErrorAction()))
        this.addSubscription(bindToLifecycle(EventBus.toObservable(LogoutEvent::class.java)).subscribe(Action1 {
            this.dataHelper?.clear()
            this.refreshAdapter()
            this.refresh()
        }, ErrorAction()))
        // The adapter is built with this listId, so only unblock requests raised from this list
        // are handled here.
        this.addSubscription(bindToLifecycle(EventBus.toObservable(UnblockEvent::class.java).filter { event -> event.listId == this.listId }).subscribe(Action1 { event -> this.unblockUser(event.userId) }, ErrorAction()))
    }

    override fun getDataHelperType(): Type {
        return ChatBlackListTypeToken().type
    }

    override fun getPagerHelperType(): Type {
        return ChatBlackPagerTypeToken().type
    }

    private fun unblockUser(userId: String?) {
        // A null or empty id never reaches the server.
        if (userId == null || userId.isEmpty()) {
            return
        }
        this.addSubscription(bindToLifecycle(ChatBlackManager.unblock(userId)).subscribe(Action1 {
            // Rows are removed only after the server confirms the unblock. Every row with that id
            // is dropped, duplicates included.
            this.dataHelper?.dataList?.removeAll { user -> user?.userId == userId }
            this.refreshAdapter()
            this.reloadList()
        }, ErrorHandler2(this)))
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        setActionBarColor(R.color.bgColorPrimary)
        setActionBarVisibility(View.GONE)
        setStatusBarColor(R.color.bgColorPrimary)
        setTitle("黑名单")
    }

    override fun initItemDecoration() {
        super.initItemDecoration()
        recyclerView?.apply {
            addItemDecoration(DividerDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.divider_horizontal_11dp, true))
        }
    }

    override fun createAdapter(): DataListAdapter<ChatBlackUser, ChatBlackViewHolder> {
        return ChatBlackAdapter(dataHelper, listId, screenViewHelper)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        screenViewHelper.setScreenName("黑名单列表")
        screenViewHelper.track()
    }

    /**
     * Only page-number paging is used. sinceId and maxId are ignored.
     */
    override fun requestPage(page: Int?, perPage: Int?, sinceId: Int?, maxId: Int?): Observable<List<ChatBlackUser>> {
        return ChatBlackManager.getBlackList(page, perPage)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_chat_black_list
    }

    override fun getRecyclerViewId(): Int {
        return R.id.rv_chat_black
    }

    /**
     * Subclassing TypeToken keeps the generic argument, which Gson needs to rebuild the helper
     * despite type erasure.
     */
    class ChatBlackListTypeToken internal constructor() : TypeToken<DataHelper<ChatBlackUser>>()

    class ChatBlackPagerTypeToken internal constructor() : TypeToken<PagerHelper<ChatBlackUser>>()
}
