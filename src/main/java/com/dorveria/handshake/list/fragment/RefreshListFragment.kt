/*
 * Shows search results from the parent fragment's SearchViewModel with SearchResultAdapter, built
 * from the keyword, the keyword history and the parent's hash code.
 */
package com.dorveria.handshake.list.fragment

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.search.adapter2.SearchResultAdapter
import com.dorveria.handshake.search.viewmodel.SearchViewModel

/**
 * Shows the search state held by the [SearchViewModel] of the parent fragment.
 */
class RefreshListFragment : FDSwipeRefreshListFragment<SearchResultAdapter>() {

    private var viewModel: SearchViewModel? = null

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)

        setRefreshMode("refresh")

        // Uses the direct parent, unlike the other list fragments here, which use the grandparent;
        // with no parent viewModel stays null and the adapter gets a null keyword and history.
        viewModel = parentFragment?.let {
            ViewModelProvider(it).get(SearchViewModel::class.java)
        }
    }

    override fun setupCloseButton(): SearchResultAdapter = SearchResultAdapter(
        viewModel?.keyword, viewModel?.keywordHistory, parentFragment.hashCode(), SA_APP_VIEW_SCREEN_HELPER
    )

    override fun getLayoutId() = R.layout.recycler_view_search

    /**
     * Takes no type and does not implement FragmentFactory.
     */
    companion object Factory {
        fun create(): RefreshListFragment {
            return RefreshListFragment()
        }
    }
}
