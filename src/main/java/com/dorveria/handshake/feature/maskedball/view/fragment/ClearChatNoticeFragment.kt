/*
 * Shows a swipe-refreshable, paged list of chat summaries in which the user selects entries and
 * deletes them in bulk. Initial data comes from Gson-serialized arguments built by newInstance,
 * and dataHelper and pagerHelper are saved to and restored from the state bundle as JSON.
 * Selection changes arrive as UserFlagEvent posts on RxBus and keep the delete button's enabled
 * state in step. A click on that button opens a confirmation dialog. On confirmation the server
 * deletion runs first, and only after it succeeds are local conversations removed, other screens
 * notified and the list reloaded.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hyphenate.chat.EMClient
import com.dorveria.handshake.R
import com.dorveria.handshake.network5.RetrofitClient
import com.dorveria.handshake.model5.OkResponse
import com.dorveria.handshake.model5.UserIdsRequest
import com.dorveria.handshake.network.api2.ChatApi
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.model4.ChatRelation
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.text.PagedState
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.maskedball.model.ChatSummary
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallBundle
import com.dorveria.handshake.feature.maskedball.model.chat.fetchChatListPage
import com.dorveria.handshake.feature.maskedball.model.datahelper.ChatSummaryHolder
import com.dorveria.handshake.feature.maskedball.model.event.ConversationDeletedEvent as EmptyMarkerD
import com.dorveria.handshake.feature.maskedball.model.event.UserFlagEvent
import com.dorveria.handshake.feature.maskedball.view.adapter.MaskedBallConversationAdapter
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers

internal class ClearChatNoticeFragment : FDSwipeRefreshListFragment<MaskedBallConversationAdapter>() {

    /**
     * Holds the loaded summaries and the current selection; it is shared with the adapter, so it
     * must be initialized in onReadArguments before createAdapter runs.
     */
    private lateinit var dataHelper: ChatSummaryHolder

    /**
     * Tracks paging; its pageSize and page index feed every fetchChatListPage call.
     */
    private lateinit var pagerHelper: PagedState<ChatRelation>

    private var deleteButton: TextView? = null

    /**
     * True while a delete request is in flight, so a second click cannot open another confirmation
     * dialog; it is reset after the request succeeds or fails.
     */
    private var deleting: Boolean = false

    override fun createAdapter(): MaskedBallConversationAdapter {
        return MaskedBallConversationAdapter(dataHelper, hashId)
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        // Each UserFlagEvent adds or removes one user from the selection, and the button is
        // re-evaluated right away, so it is enabled exactly while at least one user is selected.
        addSubscription(bindToLifecycle(RxBus.observe(UserFlagEvent::class.java)).subscribe(object : Action1<UserFlagEvent> {
            override fun call(event: UserFlagEvent) {
                dataHelper.setUserSelected(event.userId, event.isEnabled)
                updateDeleteButton()
            }
        }, IgnoreThrowableAction()))
    }

    override fun onReadArguments(bundle: Bundle?) {
        super.onReadArguments(bundle)

        setRefreshMode("both")

        // Saved state takes priority: on recreation the holders come back from the JSON written by
        // onSaveState.
        if (bundle != null) {
            bundle.getString("data-helper")?.let {
                dataHelper = Gson().fromJson(it, ChatSummaryHolder::class.java)
            }
            bundle.getString("pager-helper")?.let {
                pagerHelper = Gson().fromJson(it, object : TypeToken<PagedState<ChatRelation>>() {
                }.type)
            }
            isRefreshDataSuccessfully = bundle.getBoolean("refresh-data-successfully-for-last-time")
        }

        // Restore data from arguments when no saved state.
        if (!::dataHelper.isInitialized) {
            // Falls back to the creation arguments. Only when they actually carried summaries is
            // the data treated as already loaded, which lets onInitViews draw the divider and
            // stops onResume from scheduling a load.
            dataHelper = ChatSummaryHolder().apply {
                arguments?.getString("chat_summary_list_key")?.let {
                    setChatSummaries(Gson().fromJson(it, object : TypeToken<List<ChatSummary>>() {
                    }.type))
                }
                if (hasChatSummaries()) {
                    isRefreshDataSuccessfully = true
                }
                arguments?.getString("pager-helper")?.let {
                    pagerHelper = Gson().fromJson(it, object : TypeToken<PagedState<ChatRelation>>() {
                    }.type)
                }
            }
        }

        // Neither the saved state nor the arguments carried paging data, so paging starts from a
        // fresh PagedState.
        if (!::pagerHelper.isInitialized) {
            pagerHelper = PagedState()
        }
    }

    override fun onInitViews(bundle: Bundle?) {
        super.onInitViews(bundle)

        deleteButton = findViewById(R.id.textview_action) as TextView?
        deleteButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, v: View) {
                onLoadingChanged()
            }
        })

        // Data restored from state or arguments is already in dataHelper, so the divider and
        // adapter are refreshed without waiting for a fetch.
        if (isRefreshDataSuccessfully == true) {
            refreshDecoration()
        }
    }

    private fun deleteSelectedChats() {
        // Stops quietly when the selection is null or empty, or when mapping it yields no user
        // ids.
        val summaries = dataHelper.getSelectedSummaries() ?: return
        if (summaries.isEmpty()) return

        val userIds = summaries.map { it.userId }
        if (userIds.isEmpty()) return

        deleting = true

        // doAfterTerminate clears the flag on both success and error, so a failed request does not
        // keep the button blocked.
        addSubscription(bindToLifecycle(createDeleteRequest(userIds)).doAfterTerminate(object : Action0 {
            override fun call() {
                deleting = false
            }
        }).subscribe(object : Action1<OkResponse> {
            override fun call(okResponse: OkResponse) {
                // Clearing the selection before updateDeleteButton disables the button for the
                // rows that are about to vanish.
                dataHelper.clearSelectedUsers()

                updateDeleteButton()

                // Only selected entries with a non-null summary value are passed on as
                // conversation ids for local removal, and the call is skipped when none remain.
                val conversationIds = summaries.mapNotNull { it.summary }
                if (conversationIds.isNotEmpty()) {
                    deleteConversations(conversationIds)
                }

                showShortToast("删除成功")

                // Tells other subscribers on RxBus that conversations were deleted, then reloads
                // this list from the server.
                RxBus.post(EmptyMarkerD())

                refreshData()
            }
        }, HttpErrorToastHandler(this)))
    }

    /**
     * A pull-to-refresh reloads the list from scratch through the same path as the start-up load.
     */
    override fun onRefresh() {
        loadMoreChats()
    }

    override fun onLoadMore() {
        // Passes false both here and to updatePage, the opposite of loadMoreChats, and the results
        // are merged into dataHelper instead of replacing it.
        val pageIndex = pagerHelper.nextPage(false)
        addSubscription(bindToLifecycle(fetchChatListPage(pageIndex, pagerHelper.pageSize))
                .doAfterTerminate(object : Action0 {
                    override fun call() {
                        stopLoading()
                    }
                })
                .subscribe(object : Action1<MaskedBallBundle> {
                    override fun call(maskedBallBundle: MaskedBallBundle) {
                        val items = maskedBallBundle.participants
                        // With an empty or null page the paging state is left unchanged and only a
                        // "no more data" toast appears. The next attempt therefore asks for the
                        // same page again.
                        if (items.isNullOrEmpty()) {
                            showShortToast(getString(R.string.toast_no_more_data))
                        } else {
                            dataHelper.mergeChatSummaries(items)
                            pagerHelper.updatePage(false, maskedBallBundle.boardItems)

                            refreshDecoration()
                        }
                    }
                }, HttpErrorToastHandler(this)))

    }

    /**
     * Writes the keys that onReadArguments checks first, so selection, loaded rows and paging
     * survive recreation.
     */
    override fun onSaveState(bundle: Bundle?) {
        super.onSaveState(bundle)

        if (bundle != null) {
            bundle.putString("data-helper", Gson().toJson(dataHelper))
            bundle.putString("pager-helper", Gson().toJson(pagerHelper))
            bundle.putBoolean("refresh-data-successfully-for-last-time", isRefreshDataSuccessfully)
        }
    }

    override fun onResume() {
        super.onResume()

        // When the last load failed or never ran, another load is scheduled each time the fragment
        // resumes.
        if (isRefreshDataSuccessfully != true) {
            setupPlaceholderClicks()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_common_list_with_header
    }

    override fun isRefreshOnStart(): Boolean {
        return true
    }

    private fun createDeleteRequest(id: List<String>): Observable<OkResponse> {
        // The request is subscribed on the IO scheduler, and the user ids go in a UserIdsRequest
        // body.
        val chatApi = RetrofitClient.getInstance().createService(ChatApi::class.java)
        return chatApi.deleteChat(null, UserIdsRequest().also {
            it.setUserIds(id)
        }).subscribeOn(Schedulers.io())
    }

    /**
     * Runs only after the server call succeeds; it removes each conversation from the local chat
     * client one id at a time.
     */
    private fun deleteConversations(ids: List<String>) {
        val chatManager = EMClient.getInstance().chatManager()
        for (id in ids) {
            chatManager.deleteConversation(id, true)
        }
    }

    private fun updateDeleteButton() {
        deleteButton?.isEnabled = dataHelper.hasSelectedUsers()
    }

    /**
     * Adds at most one divider while rows exist and removes the first decoration once the list is
     * empty, so repeated calls never stack dividers. The adapter refresh runs even when the
     * RecyclerView is not available.
     */
    private fun refreshDecoration() {
        val rv = recyclerView
        if (rv != null) {
            if (dataHelper.hasChatSummaries()) {
                if (rv.itemDecorationCount <= 0) {
                    rv.addItemDecoration(DividerItemDecoration(rv.context, RecyclerView.VERTICAL).also {
                        ContextCompat.getDrawable(requireContext(), R.drawable.lib_chat_divider_item)?.let { drawable ->
                            it.setDrawable(drawable)
                        }
                    })
                }
            } else {
                if (rv.itemDecorationCount > 0) {
                    rv.removeItemDecorationAt(0)
                }
            }
        }

        adapter?.refresh()
    }

    private fun setupPlaceholderClicks() {
        // A 300 ms timer delays the reload until after resume, and binding it to the lifecycle
        // drops it if the view goes away before it fires.
        addSubscription(bindToLifecycle(Observable.timer(300, TimeUnit.MILLISECONDS)).subscribe(object : Action1<Long> {
            override fun call(aLong: Long?) {
                loadMoreChats()
            }
        }, IgnoreThrowableAction()))
    }

    private fun onLoadingChanged() {
        // Nothing happens without a selection. While a delete is still running, a click is ignored
        // instead of opening a second dialog.
        if (!dataHelper.hasSelectedUsers()) return

        if (!deleting) {
            showDeleteConfirmDialog()
        }
    }

    private fun loadMoreChats() {
        // A full reload: its results replace the summaries through setChatSummaries. The error and
        // completion hooks record whether it succeeded, which onResume and onSaveState then rely
        // on.
        val pageIndex = pagerHelper.nextPage(true)
        addSubscription(bindToLifecycle(fetchChatListPage(pageIndex, pagerHelper.pageSize))
                .doOnError(object : Action1<Throwable> {
                    override fun call(throwable: Throwable) {
                        isRefreshDataSuccessfully = false
                    }
                })
                .doOnCompleted(object : Action0 {
                    override fun call() {
                        isRefreshDataSuccessfully = true
                    }
                })
                .doAfterTerminate(object : Action0 {
                    override fun call() {
                        stopLoading()
                    }
                })
                .subscribe(object : Action1<MaskedBallBundle> {
                    override fun call(maskedBallBundle: MaskedBallBundle) {
                        dataHelper.setChatSummaries(maskedBallBundle.participants)
                        pagerHelper.updatePage(true, maskedBallBundle.boardItems)

                        refreshDecoration()
                    }
                }, HttpErrorToastHandler(this)))
    }

    private fun showDeleteConfirmDialog() {
        val builder = BuilderDialogFragment.Builder().apply {
            title = "确定删除吗？"
            subtitle = "确定"
            confirmText = "取消"
        }

        // The subscription emits the dialog's result, and deletion starts only when that result is
        // exactly true; false or null does nothing.
        addSubscription(bindToLifecycle(builder.build().bindCancelButton()).subscribe(object : Action1<Boolean> {
            override fun call(confirm: Boolean?) {
                if (confirm == true) {
                    deleteSelectedChats()
                }
            }
        }, IgnoreThrowableAction()))
    }

    companion object {
        /**
         * Either argument may be null and is then left out of the bundle. The JSON strings are
         * read back under the same keys in onReadArguments.
         */
        fun newInstance(chatSummaries: List<ChatSummary>?, pagedState: PagedState<ChatRelation>?): ClearChatNoticeFragment {
            val args = SensorsBundles.newBundle()
            chatSummaries?.let {
                args.putString("chat_summary_list_key", Gson().toJson(it))
            }
            pagedState?.let {
                args.putString("pager-helper", Gson().toJson(it))
            }
            val fragment = ClearChatNoticeFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
