/*
 * Base for search result lists backed by SearchResultAdapter2: once the views are set up it adds a
 * divider between cards and then colors the background from the adapter's not-found state.
 * Subclasses call onPostSetup again after new results arrive, so the color follows the latest
 * data.
 */
package com.dorveria.handshake.list.fragment

import android.os.Bundle
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.search.ui.DividerDecoration
import com.dorveria.handshake.search.adapter2.SearchResultAdapter2

abstract class BaseListFragment : FDSwipeRefreshListFragment<SearchResultAdapter2>() {
    override fun getLayoutId() = R.layout.recycler_view_search

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)

        recyclerView?.addItemDecoration(DividerDecoration(resources.getDimensionPixelOffset(R.dimen.card_margin),
            ContextCompat.getColor(requireContext(), R.color.card_gap_callback)))

        onPostSetup()
    }

    /**
     * Runs again whenever the data changes; a null adapter counts as found and gives the white
     * color.
     */
    protected fun onPostSetup() {
        @ColorInt val backgroundColor = setupPlaceholderClicks()
        setBackgroundColor(backgroundColor)
    }

    // Background color, depending on whether the adapter reports that nothing was found
    @ColorInt
    private fun setupPlaceholderClicks(): Int {
        val context = requireContext()
        return ContextCompat.getColor(context,
            if (adapter?.isKeywordNotFound() == true) R.color.background_off_divider
            else R.color.d_white)
    }
}
