/*
 * Displays the shared search result state of the grandparent fragment's SearchViewModel. It
 * observes resultState, and on each change it refreshes the adapter and recolors the background.
 * Swipe refresh reloads everything through the view model, and load more fetches default results
 * and shows a toast when none come back. The adapter is built from the topics and parlors in the
 * state at the moment it is created.
 */
package com.dorveria.handshake.list.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dorveria.handshake.R
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.search.adapter2.SearchResultAdapter2
import com.dorveria.handshake.search.adapter2.SearchTabAdapter
import com.dorveria.handshake.search.viewmodel.SearchViewModel

/**
 * Shows the search results held by the [SearchViewModel] of the grandparent fragment.
 */
class ItemListFragment : BaseListFragment(), Observer<SearchViewModel.ResultState> {

    private var viewModel: SearchViewModel? = null

    override fun onRefresh() {
        viewModel?.loadAll()?.let {
            addSubscription(bindToLifecycle(it)
                .doOnTerminate { stopLoading() }
                .subscribe({ }, HttpErrorToastHandler(this)))
        }
    }

    override fun onLoadMore() {
        viewModel?.loadDefaultResults()?.let {
            addSubscription(bindToLifecycle(it)
                .doOnTerminate { stopLoading() }
                .subscribe({
                    // A null or empty page means there is no more data.
                    if (it.isNullOrEmpty()) {
                        showShortToast(getString(R.string.message_no_more_data))
                    }
                }, HttpErrorToastHandler(this)))
        }
    }

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)

        // Needs a grandparent fragment; without one viewModel stays null, and refresh, load more
        // and observation all do nothing.
        viewModel = parentFragment?.parentFragment?.let {
            ViewModelProvider(it).get(SearchViewModel::class.java)
        }
        // Observes with this fragment as the lifecycle owner, so updates are delivered only while
        // it is active and stop when it is destroyed.
        viewModel?.resultState?.observe(this, this)
    }

    override fun onChanged(t: SearchViewModel.ResultState) {
        setupPlaceholderClicks()
        onPostSetup()
    }

    override fun setupCloseButton(): SearchResultAdapter2 {
        val result = viewModel?.resultState?.value
        val topics = result?.topics
        val parlors = result?.parlors
        return SearchResultAdapter2(topics, parlors,
            viewModel?.keyword, viewModel?.keywordHistory, parentFragment.hashCode(),
            parentFragment?.parentFragment.hashCode(), SA_APP_VIEW_SCREEN_HELPER,
            searchSource = SearchTabAdapter.titleForKey(null))
    }

    private fun setupPlaceholderClicks() {
        // Skips the adapter refresh when the views have not been created yet.
        recyclerView ?: return
        adapter?.refresh()
    }

    companion object Factory : FragmentFactory {
        override fun create(type: String?): Fragment {
            return ItemListFragment()
        }
    }
}
