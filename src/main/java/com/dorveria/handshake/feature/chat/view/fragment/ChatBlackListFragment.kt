/*
 * Shows a paged list of blocked chat users: pages come from FlashTalkApi.getFlashTalkList, and
 * rows are drawn by BlackListAdapter over the shared data helper. Login and logout events wipe the
 * cached rows and reload from scratch. Unblock requests arrive as IndexedText bus events tagged
 * with this fragment's hashId and are handled by unblockUser.
 */
package com.dorveria.handshake.feature.chat.view.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.common.helper.data.DataHelper
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.adapter.BaseDataAdapter as DataListAdapter
import com.dorveria.handshake.common.list.pager.PagerHelper
import com.dorveria.handshake.common.view.fragment.SingleDataListFragment
import com.dorveria.handshake.feature.chat.view.viewholder.ChatBlackViewHolder
import com.dorveria.handshake.model4.ChatRelation as ChatBlackUser
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs as LoginEvent
import com.dorveria.handshake.navigation.args.TitleArgs as LogoutEvent
import com.dorveria.handshake.feature.chat.model.FlashTalkApi
import com.dorveria.handshake.feature.chat.model.IndexedText
import com.dorveria.handshake.feature.chat.decoration.SkipLastItemDecoration
import com.dorveria.handshake.feature.chat.blacklist.BlackListAdapter
import java.lang.reflect.Type
import rx.Observable
import rx.functions.Action1

/**
 * Paged list of blocked chat users. A successful unblock removes the row locally and then updates
 * the placeholders.
 */
class ChatBlackListFragment : SingleDataListFragment<ChatBlackUser, ChatBlackViewHolder>() {
    companion object {
        fun newInstance(): ChatBlackListFragment {
            return ChatBlackListFragment()
        }
    }

    override fun registerEventListeners() {
        super.registerEventListeners()
        // Clearing the helper before refreshAdapter makes stale rows vanish at once, before
        // refreshData fetches the list again for the new account.
        this.addSubscription(bindToLifecycle(EventBus.toObservable(LoginEvent::class.java)).subscribe(Action1 {
            this.getDataHelper()?.clear()
            this.refreshAdapter()
            this.refreshData()
        }, ErrorAction()))
        this.addSubscription(bindToLifecycle(EventBus.toObservable(LogoutEvent::class.java)).subscribe(Action1 {
            this.getDataHelper()?.clear()
            this.refreshAdapter()
            this.refreshData()
        }, ErrorAction()))
        // The pageId filter keeps only events carrying this fragment's hashId, the same value
        // passed to the adapter in createAdapter, so events from other list instances are ignored.
        this.addSubscription(bindToLifecycle(EventBus.toObservable(IndexedText::class.java).filter { event -> event.pageId == this.hashId }).subscribe(Action1 { event -> this.unblockUser(event.text) }, ErrorAction()))
    }

    /**
     * The TypeToken subclass captures the full generic type DataHelper<ChatBlackUser>, which a
     * plain class literal would lose to erasure.
     */
    override fun getDataHelperType(): Type {
        return ChatBlackListTypeToken().type
    }

    override fun getPagerHelperType(): Type {
        return ChatBlackPagerTypeToken().type
    }

    private fun unblockUser(userId: String?) {
        // Null or empty ids return before any network request is made.
        if (userId == null || userId.isEmpty()) {
            return
        }
        // If the request fails, ErrorHandler2 handles the error and the list is left unchanged.
        this.addSubscription(bindToLifecycle(FlashTalkApi.getFlashTalkDetail(userId)).subscribe(Action1 {
            // removeAll drops every row whose toUserId matches, so duplicate entries for one user
            // all go; if the helper or its list is null nothing happens.
            this.getDataHelper()?.dataList?.removeAll { user -> user?.toUserId == userId }
            this.refreshAdapter()
            this.updatePlaceholders()
        }, ErrorHandler2(this)))
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        setToolbarBackground(R.color.bgColorPrimary)
        setDividerVisibility(View.GONE)
        setBackgroundResource(R.color.bgColorPrimary)
        setTitle("黑名单")
    }

    override fun setupScrollListener() {
        super.setupScrollListener()
        recyclerView?.apply {
            // This runs after the base listener setup, and only when recyclerView exists; it adds
            // the 11dp horizontal divider drawable between vertical rows.
            addItemDecoration(SkipLastItemDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.divider_horizontal_11dp, true))
        }
    }

    override fun createAdapter(): DataListAdapter<ChatBlackUser, ChatBlackViewHolder> {
        return BlackListAdapter(getDataHelper(), hashId, SA_APP_VIEW_SCREEN_HELPER)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        // The screen is tracked on every restoreState call, whether or not there is saved state.
        SA_APP_VIEW_SCREEN_HELPER.setScreenName("黑名单列表")
        SA_APP_VIEW_SCREEN_HELPER.track()
    }

    /**
     * Only page-number paging is used. offset and cursor are ignored.
     */
    override fun requestPage(offset: Int?, page: Int?, cursor: Int?, pageSize: Int?): Observable<List<ChatBlackUser>> {
        // page and pageSize are forwarded as received, so they may be null.
        return FlashTalkApi.getFlashTalkList(page, pageSize)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_chat_black_list
    }

    override fun getRecyclerViewId(): Int {
        return R.id.rv_chat_black
    }

    /**
     * The internal constructor lets only this module create tokens; each subclass exists to carry
     * its generic argument at runtime.
     */
    class ChatBlackListTypeToken internal constructor() : TypeToken<DataHelper<ChatBlackUser>>()

    class ChatBlackPagerTypeToken internal constructor() : TypeToken<PagerHelper<ChatBlackUser>>()
}
