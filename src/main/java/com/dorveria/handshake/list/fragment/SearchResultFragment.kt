/*
 * Shows search results for one keyword by driving a shared view model and placing a child fragment
 * in R.id.container. onReadArguments creates the view model, registers this fragment as observer
 * of its result state and seeds keyword, history and search way from the arguments, so it must run
 * before onInitViews and onResume read the view model. A load starts from onResume or from a
 * KeywordItem posted on RxBus for this page. The loaded data is ignored here; only the result
 * state decides between the empty-result fragment and the tabs fragment, and then the search and
 * the page view are tracked.
 */
package com.dorveria.handshake.list.fragment

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.analytics.SearchTracker
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.search.viewmodel.SearchViewModel as SearchResultViewModel
import com.dorveria.handshake.model.KeywordItem
import com.dorveria.handshake.model4.SearchResult
import rx.Subscription
import rx.functions.Action1

/**
 * The fragment observes the result state itself, so onChanged is the one place where the child
 * content is chosen.
 */
class SearchResultFragment :
    FDFragment(),
    Observer<SearchResultViewModel.ResultState> {
    private lateinit var searchResultViewModel: SearchResultViewModel
    /**
     * Guards setupBackButton against a second concurrent load; set when a load starts and cleared
     * only by doOnUnsubscribe.
     */
    private var loading = false
    /**
     * The latest load subscription, kept so performSearch can cancel it before starting another;
     * it is also registered through addSubscription.
     */
    private var load: Subscription? = null
    private var titleView2: TextView? = null

    /**
     * 用于sensor_data的上报字段
     */
    private var searchWay: String? = null

    override fun getLayoutId(): Int = R.layout.fragment_search_result

    override fun getAnimationAttrs(): IntArray = tabAttrs


    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        // Only KeywordItems whose pageId equals this fragment's hashId are handled, so searches
        // posted for other pages are ignored; errors are swallowed by IgnoreThrowableAction.
        bindToLifecycle(
            RxBus.observe(KeywordItem::class.java)
                .filter {
                    it.pageId == hashId
                }
        ).subscribe({
            // The category is stored even when the keyword is null or empty; then no search
            // starts, but the next tracked search reports this category.
            searchWay = it.category
            if (!it.keyword.isNullOrEmpty()) {
                performSearch(it.keyword)
            }
        }, IgnoreThrowableAction()).let {
            addSubscription(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // No load starts while the view model reports one in progress; setupBackButton also checks
        // the local loading flag.
        if (!searchResultViewModel.isLoading) {
            setupBackButton()
        }
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        titleView2 = findViewById(R.id.title_2)
        titleView2?.text = searchResultViewModel.keyword
    }

    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)
        searchResultViewModel = ViewModelProvider(this)
            .get(SearchResultViewModel::class.java)
        // LiveData observed with this fragment as lifecycle owner only delivers onChanged while
        // the fragment is at least started.
        searchResultViewModel.resultState.observe(this, this)
        arguments?.let {
            // A missing kw_key leaves the view model's current keyword unchanged.
            it.getString("kw_key")?.let { kw ->
                searchResultViewModel.keyword = kw
            }
            // Parsed as List<String>, the type newInstance wrote; the key is absent when
            // newInstance got a null history.
            it.getString("hot_word_key")?.let { words ->
                searchResultViewModel.keywordHistory = Gson().fromJson(words, HotWordsTypeToken().type)
            }
            // Read unconditionally, so a missing key resets searchWay to null.
            searchWay = it.getString("search-way")
        }
    }

    override fun onChanged(t: SearchResultViewModel.ResultState) {
        if (t.isEmpty) {
            showEmptyFragment()
        } else {
            showTabsFragment()
        }
        // Tracking runs on every state change, empty or not, with the keyword and search way
        // current at that moment.
        SearchTracker.trackSearch(searchResultViewModel.keyword, t.isEmpty, searchWay)
        trackResultPage(t.isEmpty)
    }

    /**
     * 返回当前最后添加的子Fragment
     */
    private fun setupCloseButton(): Fragment? {
        return childFragmentManager.fragments.let {
            if (it.isNotEmpty()) it[it.size - 1] else null
        }
    }

    private fun setupBackButton() {
        // Called twice in a row, the second call returns at once, because loading stays true until
        // the first subscription is unsubscribed.
        if (loading) return
        loading = true
        bindToLifecycle(searchResultViewModel.loadAll())
            .doOnUnsubscribe {
                loading = false
            }
            .subscribe(EmptyCallback, HttpErrorToastHandler(context))
            .also { load = it; addSubscription(it) }
    }

    private fun performSearch(keyword: String) {
        searchResultViewModel.keyword = keyword
        titleView2?.text = searchResultViewModel.keyword
        // Removes the topmost child fragment so the old result view is gone while the new load
        // runs; onChanged adds the replacement.
        isVisibleWithParents(null)
        // A load still running for the earlier keyword is cancelled, so the new one starts.
        load?.unsubscribe()
        // Must follow the unsubscribe: unsubscribing clears loading through doOnUnsubscribe,
        // otherwise this call would return early and no load would start for the new keyword.
        setupBackButton()
    }

    private fun showEmptyFragment() {
        // Only the topmost child is checked; if it is already a RefreshListFragment nothing is
        // added, so repeated empty states do not stack copies.
        if (setupCloseButton() is RefreshListFragment) {
            return
        }
        isVisibleWithParents(RefreshListFragment.create())
    }

    private fun showTabsFragment() {
        if (setupCloseButton() is SearchTabsFragment) {
            return
        }
        isVisibleWithParents(SearchTabsFragment.newInstance())
    }

    private fun trackResultPage(emptyFlag: Boolean) {
        // Fills the inherited tracker's page fields before sending; the page type depends on
        // whether the result was empty.
        tracker.apply {
            pageName = "搜索结果页"
            pageType = if (emptyFlag) "空" else "有搜索结果"
            track()
        }
    }

    /**
     * fragment不为空时放入容器，为空时移除当前的子Fragment
     */
    private fun isVisibleWithParents(fragment: Fragment?) {
        when {
            fragment != null -> {
                childFragmentManager.beginTransaction()
                    .add(R.id.container, fragment)
                    .commit()
            }

            else -> {
                setupCloseButton()?.let {
                    childFragmentManager.beginTransaction()
                        .remove(it)
                        .commit()
                }
            }
        }
    }

    /**
     * Read side of the history argument; it describes the same List<String> type as
     * SearchWordsTypeToken used in newInstance.
     */
    class HotWordsTypeToken : TypeToken<List<String>>()

    private class SearchWordsTypeToken : TypeToken<List<String>>()

    /**
     * Success handler for loadAll that ignores the pair of result lists.
     */
    private object EmptyCallback : Action1<Pair<List<SearchResult>?, List<SearchResult>?>> {
        override fun call(result: Pair<List<SearchResult>?, List<SearchResult>?>?) {
        }
    }

    companion object Factory {
        /**
         * Builds the bundle that onReadArguments reads: kw_key, search-way, and hot_word_key as
         * JSON only when history is non-null.
         */
        fun newInstance(
            keyword: String,
            history: List<String>?,
            searchWay: String?
        ): SearchResultFragment =
            SearchResultFragment().also {
                val args = Bundle()
                args.putString("kw_key", keyword)
                args.putString("search-way", searchWay)
                history?.let {
                    args.putString("hot_word_key", Gson().toJson(it, SearchWordsTypeToken().type))
                }
                it.arguments = args
            }

        /**
         * The four animation resources returned by getAnimationAttrs.
         */
        private val tabAttrs =
            intArrayOf(
                R.anim.slide_in_from_right_120,
                R.anim.animation_leave_to_left,
                R.anim.slide_in_from_right_120,
                R.anim.animation_leave_to_left
            )
    }
}
