/*
 * Shows a paged list of ChatRelation entries on a white screen, with rows drawn by
 * BlackListAdapter through ChatBlackViewHolder. The base PagedListFragment calls fetchPage, which
 * passes the page and page size to FlashTalkApi.getFlashTalkList. RxBus events drive later
 * updates. A TitleArgs or TitleBundleFlagArgs event clears the list and reloads it. An IndexedText
 * event carrying this fragment's hashId makes it call FlashTalkApi.getFlashTalkDetail for the user
 * id in the text and, on success, drop that user's rows from the local list.
 */
package com.dorveria.handshake.blacklist.list

import android.os.Bundle
import android.view.View
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.text.PagedState
import com.dorveria.handshake.common.view.fragment.PagedListFragment
import com.dorveria.handshake.feature.chat.view.viewholder.ChatBlackViewHolder
import com.dorveria.handshake.feature.chat.model.FlashTalkApi
import com.dorveria.handshake.feature.chat.model.IndexedText
import com.dorveria.handshake.feature.chat.decoration.SkipLastItemDecoration
import com.dorveria.handshake.feature.chat.blacklist.BlackListAdapter
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.navigation.args.TitleArgs
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs
import com.dorveria.handshake.model4.ChatRelation
import rx.Observable
import java.lang.reflect.Type

/**
 * 黑名单列表
 */
class BlacklistFragment : PagedListFragment<ChatRelation, ChatBlackViewHolder>() {

    /**
     * The anonymous TypeToken subclass keeps the full generic type PagedState<ChatRelation> at
     * runtime, which erasure would otherwise lose, so Gson can parse into it.
     */
    override fun getPagerType(): Type {
        return object : TypeToken<PagedState<ChatRelation>>() {}.type
    }

    /**
     * This uses the same technique for the ListModel wrapper of ChatRelation, which is DataHelper
     * imported under that alias.
     */
    override fun getDataType(): Type {
        return object : TypeToken<ListModel<ChatRelation>>() {}.type
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_page_list_blacklist
    }

    override fun getEmptyViewId(): Int {
        return R.id.view_empty
    }

    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)

        // The page name is set before track() so the tracked view carries it; the same helper
        // object is also handed to the adapter.
        SA_APP_VIEW_SCREEN_HELPER.pageName = "黑名单列表"
        SA_APP_VIEW_SCREEN_HELPER.track()
    }

    /**
     * Only page and pageSize reach the request; pageCount and pageIndex are not used here.
     */
    override fun fetchPage(page: Int?, pageSize: Int?, pageCount: Int?, pageIndex: Int?): Observable<List<ChatRelation>> {
        return FlashTalkApi.getFlashTalkList(page, pageSize)
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        setToolbarBackground(R.color.white)
        setDividerVisibility(View.GONE)
        setBackgroundResource(R.color.white)
        setTitle("黑名单")
    }

    override fun createAdapter(): BaseDataAdapter<ChatRelation, ChatBlackViewHolder> {
        return BlackListAdapter(getDataHelper(), hashId, SA_APP_VIEW_SCREEN_HELPER)
    }

    override fun setupScrollListener() {
        super.setupScrollListener()
        // The divider decoration is added only when the recycler view already exists at this
        // point.
        recyclerView?.let {
            it.addItemDecoration(SkipLastItemDecoration(it.context, 1, R.drawable
                    .base_list_divider_1dp, true))
        }
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        addSubscription(bindLifecycle(RxBus.toObservable(TitleBundleFlagArgs::class.java)).subscribe({
            // Clearing and notifying before refreshData empties the shown rows at once, so old
            // entries are not displayed while the reload runs.
            getDataHelper()?.clear()
            notifyDataChanged()
            refreshData()
        }, IgnoreThrowableAction()))
        // TitleArgs events get the same reset-and-reload as TitleBundleFlagArgs.
        addSubscription(bindLifecycle(RxBus.toObservable(TitleArgs::class.java)).subscribe({
            getDataHelper()?.clear()
            notifyDataChanged()
            refreshData()
        }, IgnoreThrowableAction()))

        addSubscription(bindLifecycle(RxBus.toObservable(IndexedText::class.java)
                .filter {
                    // Only events whose pageId equals this fragment's hashId, the same value given
                    // to BlackListAdapter, are handled; other instances ignore them.
                    it.pageId == hashId
                })
                .subscribe({
                    removeUser(it.text)
                }, IgnoreThrowableAction()))
    }

    private fun removeUser(userId: String?) {
        // A null or empty id returns without any request, and for a valid id the local removal
        // happens only after the server call succeeds.
        if (userId.isNullOrEmpty()) {
            return
        }
        addSubscription(bindLifecycle(FlashTalkApi.getFlashTalkDetail(userId))
                .subscribe({
                    // Every row whose toUserId equals the id is removed, so duplicate rows go too,
                    // while null rows fail the match and stay. If the request fails,
                    // HttpErrorToastHandler receives the error and the list is left unchanged.
                    getDataHelper()?.dataList?.removeAll { it?.toUserId == userId }
                    notifyDataChanged()
                    // This runs after the list has been changed and notified, so it sees the
                    // reduced row count.
                    updatePlaceholders()
                }, HttpErrorToastHandler(this)))
    }

    companion object {

        fun newInstance(): BlacklistFragment {
            return BlacklistFragment()
        }
    }
}
