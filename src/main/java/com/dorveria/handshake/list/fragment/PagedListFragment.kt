/*
 * Loads one result type for the current keyword page by page, passing the type key from the
 * arguments to searchParlors. Refresh replaces the list and sets loaded, load more appends to it,
 * and both hand the list to the adapter through onLoadingChanged. PagedState tracks the pages; it
 * is created in onReadArguments, which must run before either load. Until a refresh succeeds,
 * creating the views or resuming starts another refresh.
 */
package com.dorveria.handshake.list.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.SearchResult
import com.dorveria.handshake.common.text.PagedState
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.app.search.searchParlors
import com.dorveria.handshake.search.adapter2.SearchResultAdapter2
import com.dorveria.handshake.search.adapter2.SearchTabAdapter
import com.dorveria.handshake.search.viewmodel.SearchViewModel

/**
 * Search results of a single type, loaded page by page.
 */
class PagedListFragment : BaseListFragment() {
    private var viewModel: SearchViewModel? = null
    private var listType: String? = null
    private lateinit var pageHelper: PagedState<SearchResult>
    /**
     * True only after a refresh succeeds; an error resets it, so the next resume retries.
     */
    private var loaded: Boolean = false
    /**
     * Stays null until the first refresh, so pages loaded before that are not kept.
     */
    private var items: MutableList<SearchResult>? = null

    override fun isRefreshOnStart(): Boolean = true

    override fun onLoadMore() {
        val type = listType
        val keyword = viewModel?.keyword
        // With no keyword or type key the call returns before any request is made.
        if (keyword.isNullOrEmpty() || type.isNullOrEmpty()) return

        val page = pageHelper.nextPage(refresh = false)

        addSubscription(bindToLifecycle(
            searchParlors(keyword, type, page, pageHelper.pageSize)
        )
            .doOnNext { pageHelper.updatePage(refresh = false, list = it) }
            .doOnTerminate { stopLoading() }
            .subscribe({
                if (it.isNullOrEmpty()) {
                    showShortToast(getString(R.string.message_no_more_data))
                    return@subscribe
                }
                items?.addAll(it)
                onLoadingChanged()
            }, HttpErrorToastHandler(this)))
    }

    override fun onRefresh() {
        val type = listType
        val keyword = viewModel?.keyword
        if (keyword.isNullOrEmpty() || type.isNullOrEmpty()) return

        val page = pageHelper.nextPage(refresh = true)

        addSubscription(bindToLifecycle(
            searchParlors(keyword, type, page, pageHelper.pageSize)
        )
            .doOnNext { pageHelper.updatePage(refresh = true, list = it) }
            .doOnError { loaded = false }
            .doOnTerminate { stopLoading() }
            .subscribe({
                // Replaces the whole list; a null result leaves items null.
                items = it?.toMutableList()
                loaded = true
                onLoadingChanged()
                // Recolors the background, which depends on the adapter's not-found state.
                onPostSetup()
            }, HttpErrorToastHandler(this)))
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)

        setupPlaceholderClicks()
    }

    override fun onResume() {
        super.onResume()

        setupPlaceholderClicks()
    }

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)

        pageHelper = PagedState()
        viewModel = parentFragment?.parentFragment?.let {
            ViewModelProvider(it).get(SearchViewModel::class.java)
        }
        listType = arguments?.getString("type_key")
    }

    /**
     * Returns a new adapter from the current items and loaded flag, with the type key turned into
     * the search source title.
     */
    override fun setupCloseButton(): SearchResultAdapter2 = SearchResultAdapter2(
        items, null, viewModel?.keyword, viewModel?.keywordHistory,
        parentFragment.hashCode(), parentFragment?.parentFragment.hashCode(), SA_APP_VIEW_SCREEN_HELPER,
        loaded = loaded, searchSource = SearchTabAdapter.titleForKey(listType))

    private fun setupPlaceholderClicks() {
        // Called from both onInitViews and onResume, so the refresh is retried until one succeeds.
        if (!loaded) {
            refreshData()
        }
    }

    private fun onLoadingChanged() {
        // Returns early when there is no recycler view yet; setupCloseButton also passes items and
        // loaded to any adapter it creates.
        recyclerView ?: return

        adapter?.also {
            it.setTopics(items)
            it.setLoaded(loaded)
            it.refresh()
        }
    }

    companion object Factory : FragmentFactory {
        override fun create(type: String?): Fragment {
            // Stores the type under the key that onReadArguments reads back; a null type makes
            // every load return early.
            return PagedListFragment().apply {
                arguments = Bundle().apply { putString("type_key", type) }
            }
        }
    }
}
