/*
 * Runs a search page where a text field drives two lists: keyword recommendations fetched as the
 * user types, and top searches loaded on refresh that also set the input hint. Keyword events are
 * posted on RxBus and received back by this fragment, which matches them to itself through hashId
 * before opening a SearchResultFragment, updating history or filling the input. SearchPageData
 * holds the hint, top words and history, and the adapter reads that same object. It is saved to
 * and restored from the state bundle as JSON. Arguments must be read (onReadArguments) before
 * views are set up (onInitViews), because the hint and default keyword come from there.
 */
package com.dorveria.handshake.feature.maskedballsearch.view.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.action.SafeAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.mentorboardv1.Mentorboardv1NetManager
import com.dorveria.handshake.mentorboardv1.api.OPENBOARDApi
import com.dorveria.handshake.boards.model.Board
import com.dorveria.handshake.boards.model.KeywordSuggestion
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.search.model.SearchPageData
import com.dorveria.handshake.search.adapter.SearchResultAdapter
import com.dorveria.handshake.model.Counter
import com.dorveria.handshake.model.KeywordItem
import com.dorveria.handshake.model.Tally
import com.dorveria.handshake.list.fragment.SearchResultFragment
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.SearchApi
import com.dorveria.handshake.model4.Word
import java.util.concurrent.TimeUnit

/**
 * The adapter is built by setupCloseButton from searchHelper, so searchHelper must already exist
 * when the base class asks for it.
 */
class MaskedBallSearchFragment : FDSwipeRefreshListFragment<SearchResultAdapter>() {

    /**
     * Set in onInitViews and nulled in clearViews, which is why every callback checks it before
     * use.
     */
    private var searchInput: EditText? = null
    /**
     * True only after a top-search load completes; while false, checkThenShowKeyboard schedules
     * another refresh, and it survives state saves.
     */
    private var dataRefreshed = false

    /**
     * Both come from the fragment arguments; the keyword is written into the input at the end of
     * onInitViews.
     */
    private var defaultKeyWord: String? = null
    private var defaultHint: String? = null
    /**
     * Shared with the adapter; holds hint, top words and history, and is recreated in
     * onReadArguments whenever it is missing.
     */
    private var searchHelper: SearchPageData? = null

    /**
     * Guards requestSearchResults so at most one recommendation request is in flight; reset to
     * false on every argument read.
     */
    private var loading = false

    // layout resource of this page
    override fun getLayoutId(): Int =
        R.layout.fragment_masked_ball_search

    /**
     * The base class looks up the back button by this id; onInitViews then replaces its click
     * handling with goBack() plus tracking.
     */
    override fun getBackButtonId(): Int =
        R.id.search_back_button

    /**
     * All three subscriptions are bound to the lifecycle, and IgnoreThrowableAction swallows
     * stream errors so one bad event does not end the subscription.
     */
    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        addSubscription(bindToLifecycle(RxBus.observe(KeywordItem::class.java))
                .subscribe(object : SafeAction<KeywordItem>() {
                    override fun handle(searchKeyWordEvent: KeywordItem) {
                        val keyWord = searchKeyWordEvent.getKeyword()

                        // Only events flagged hot overwrite the input, with the cursor moved to
                        // the end.
                        if (searchKeyWordEvent.isHot()) {
                            if (searchInput != null) {
                                searchInput!!.setText(keyWord)
                                searchInput!!.setSelection(searchInput!!.text.length)
                            }
                        }

                        // addHistoryKeyWord returns whether history changed; the list is redrawn
                        // only then, so a repeated keyword does not force a refresh.
                        if (searchHelper != null && searchHelper!!.addHistoryKeyWord(keyWord)) {
                            onLoadingChanged()
                        }

                        // History is updated for events from any page, but a result page opens
                        // only for events whose page id equals this fragment's hashId, as posted
                        // by performSearch.
                        if (searchKeyWordEvent.getPageId() == hashId) {
                            val fragment = SearchResultFragment.newInstance(keyWord, searchHelper?.getHotWordList(), searchKeyWordEvent.getCategory())
                            fragment.postShowEvent()
                        }

                    }
                }, IgnoreThrowableAction()))

        // Only Tally events whose count equals hashId fill the input; the text change then
        // triggers a recommendation request through the TextWatcher.
        addSubscription(bindToLifecycle(RxBus.observe(Tally::class.java))
                .filter(rx.functions.Func1<Tally, Boolean> { completeKeyWordEvent -> completeKeyWordEvent.getCount() == hashId })
                .subscribe(object : SafeAction<Tally>() {
                    override fun handle(completeKeyWordEvent: Tally) {
                        if (searchInput != null) {
                            searchInput!!.setText(completeKeyWordEvent.getName())
                            searchInput!!.setSelection(searchInput!!.text.length)
                        }
                    }
                }, IgnoreThrowableAction()))

        // Counter events carrying this fragment's hashId wipe the stored history and redraw the
        // list.
        addSubscription(bindToLifecycle(RxBus.observe(Counter::class.java))
                .filter(rx.functions.Func1<Counter, Boolean> { clearHistoryKeyWordEvent -> clearHistoryKeyWordEvent.getValue() == hashId })
                .subscribe(object : SafeAction<Counter>() {
                    override fun handle(clearHistoryKeyWordEvent: Counter) {
                        if (searchHelper != null) {
                            searchHelper!!.clearHistory()
                            onLoadingChanged()
                        }
                    }
                }, IgnoreThrowableAction()))
    }

    /**
     * These three lifecycle points all call checkThenShowKeyboard, which itself bails out unless
     * the fragment is both resumed and visible.
     */
    override fun onViewAttachedToWindow(v: View?) {
        super.onViewAttachedToWindow(v)
        checkThenShowKeyboard()
    }

    override fun onShow() {
        super.onShow()
        checkThenShowKeyboard()
    }

    override fun onResume() {
        super.onResume()
        checkThenShowKeyboard()
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        outState.putBoolean("refresh-data-successfully-for-last-time", dataRefreshed)
        // The whole helper is stored as JSON; onReadArguments parses it back and falls back to a
        // fresh helper if parsing fails.
        outState.putString("data-helper", Gson().toJson(searchHelper))
    }

    /**
     * Drops the helper after clearing it; the next onReadArguments creates a new one.
     */
    override fun onReset() {
        super.onReset()
        if (searchHelper != null) {
            searchHelper!!.clear()
        }
        searchHelper = null
    }

    override fun clearViews() {
        super.clearViews()
        searchInput = null
    }

    /**
     * Loads top searches, turns them into a hint and hot-word list, and updates dataRefreshed so a
     * failed load is retried on the next keyboard check.
     */
    override fun onRefresh() {
        addSubscription(bindToLifecycle(Mentorboardv1NetManager.getInstance().createService(OPENBOARDApi::class.java)
                .getTopSearches()
                .subscribeOn(rx.schedulers.Schedulers.io())
                // keep only the non-empty keywords of the board
                .map(rx.functions.Func1<Board<KeywordSuggestion>?, List<String>> { board ->
                    val names = ArrayList<String>()
                    // A null board, null value list or null entry yields an empty list rather than
                    // an error.
                    if (board != null) {
                        val parts = board.getValues()
                        if (parts != null) {
                            for (keywordSuggestion in parts) {
                                val value = keywordSuggestion?.keyword
                                // For example, keywords "  a ", "" and null give the list ["  a
                                // "]; trimming happens later, when the hint is set.
                                if (!(value == null || value.isEmpty())) {
                                    names.add(value)
                                }
                            }
                        }
                    }
                    names
                }))
                .doOnCompleted(object : rx.functions.Action0 {
                    // Success marks data as refreshed, so later checkThenShowKeyboard calls no
                    // longer reload.
                    override fun call() {
                        dataRefreshed = true
                        setHasMore(true)
                    }
                })
                .doOnError(object : rx.functions.Action1<Throwable> {
                    override fun call(throwable: Throwable?) {
                        // Leaving dataRefreshed false makes the next visible resume reload; the
                        // list is still redrawn so existing history remains shown.
                        dataRefreshed = false
                        setHasMore(false)

                        if (searchHelper != null) {
                            onLoadingChanged()
                        }
                    }
                })
                .doAfterTerminate(object : rx.functions.Action0 {
                    // Runs after both success and error, so the refresh indicator always stops.
                    override fun call() {
                        stopLoading()
                    }
                })
                .subscribe(object : rx.functions.Action1<List<String>> {
                    override fun call(names: List<String>?) {
                        if (searchHelper != null) {
                            // The first word, trimmed, becomes the hint; with an empty list the
                            // fixed fallback hint is used, e.g. ["  party ", "x"] gives hint
                            // "party".
                            searchHelper!!.setHint(names?.firstOrNull()?.trim() ?: "搜索聚会")
                            searchHelper!!.setHotWordList(names?.toMutableList())
                        }

                        if (searchInput != null) {
                            // The hint is pushed to the input here as well, because onInitViews
                            // set it before this load finished.
                            searchInput!!.hint = searchHelper?.getHint()
                        }

                        onLoadingChanged()
                    }
                }, HttpErrorToastHandler(this)))
    }

    /**
     * Keeps the cursor at the end, then focuses and opens the keyboard after a 300 ms delay; each
     * call schedules its own timer.
     */
    private fun checkThenShowKeyboard() {
        if (!isResumed() || !isVisible) {
            return
        }
        if (searchInput != null) {
            searchInput!!.setSelection(searchInput!!.text.length)
        }
        addSubscription(bindToLifecycle(rx.Observable.timer(300, TimeUnit.MILLISECONDS))
                .subscribe(object : rx.functions.Action1<Long> {
                    override fun call(aLong: Long?) {
                        if (searchInput != null) {
                            searchInput!!.requestFocus()
                            KeyboardUtils.showKeyboard(activity, searchInput!!)
                        }
                    }
                }, IgnoreThrowableAction()))

        // The zero-delay timer defers refreshData() out of the current lifecycle callback; it
        // repeats on each visible resume until a load has completed.
        if (!dataRefreshed) {
            addSubscription(bindToLifecycle(rx.Observable.timer(0L, TimeUnit.MILLISECONDS))
                    .subscribe(object : rx.functions.Action1<Long> {
                        override fun call(aLong: Long?) {
                            refreshData()
                        }
                    }, IgnoreThrowableAction()))
        }
    }

    /**
     * Reads arguments and restores saved state; this must run before onInitViews and before the
     * adapter is built, since both read searchHelper.
     */
    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)
        refreshMode = "refresh"

        val arguments = arguments
        if (arguments != null) {
            defaultHint = arguments.getString("default-hint")
            defaultKeyWord = arguments.getString("default-key-word")
        }

        loading = false
        // Without saved state the data is treated as never loaded, so the first keyboard check
        // triggers a refresh.
        if (savedInstanceState == null) {
            dataRefreshed = false
        } else {
            dataRefreshed = savedInstanceState.getBoolean("refresh-data-successfully-for-last-time")
            val json = savedInstanceState.getString("data-helper")

            // A parse exception leaves the helper null, which the next block replaces with a fresh
            // instance.
            searchHelper = try {
                Gson().fromJson<SearchPageData>(json, object : TypeToken<SearchPageData>() {}.type)
            } catch (e: Exception) {
                null
            }

        }

        // A fresh helper starts with the hint from the arguments, which may itself be null.
        if (searchHelper == null) {
            searchHelper = SearchPageData()
            searchHelper?.setHint(defaultHint)
        }

        // Sets the analytics screen name used by the adapter and the back-button tracking below.
        SA_APP_VIEW_SCREEN_HELPER.setScreenName("搜索页")
        SA_APP_VIEW_SCREEN_HELPER.update()
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        searchInput = findViewById(R.id.search_key_word_input) as EditText?
        val searchClearButton = findViewById(R.id.search_clear_button) as ImageView?

        val searchHint = searchHelper?.getHint()
        if (searchInput != null) {
            // A null, empty or blank hint shows the fixed fallback; otherwise the trimmed hint is
            // shown.
            searchInput!!.hint = if (TextUtils.isEmpty(searchHint?.trim())) "搜索聚会" else searchHint?.trim()
        }

        // The TextWatcher is installed before the default keyword is set at the end, so that
        // initial text also toggles the clear button and requests recommendations.
        setupClearButton(searchClearButton)
        setupPlaceholderClicks()

        searchClearButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                if (searchInput != null) {
                    // Setting null empties the field, which hides the clear button and redraws the
                    // list through the TextWatcher.
                    searchInput!!.setText(null)
                }
            }
        })

        if (recyclerView != null) {
            // page background color
            recyclerView!!.setBackgroundResource(R.color.search_list_background)
        }

        val backButton = backButton
        if (backButton != null) {
            val properties = HashMap<String, Any>()
            properties["element_content"] = "取消"
            // Tracks the back button with a fixed element content before its click is bound to
            // goBack().
            SensorsTracker.trackEvent(backButton, SA_APP_VIEW_SCREEN_HELPER, properties)
            backButton.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(id: Int, view: View) {
                    goBack()
                }
            })
        }

        if (searchInput != null) {
            searchInput!!.setText(defaultKeyWord)
        }
    }

    /**
     * No empty-state text is shown for this list.
     */
    override fun getEmptyText(): String? =
        null

    override fun getAnimationAttrs(): IntArray =
        attrIds

    /**
     * Builds the list adapter around the shared searchHelper, this page's hashId and the screen
     * helper.
     */
    override fun setupCloseButton(): SearchResultAdapter {
        return SearchResultAdapter(searchHelper, hashId, SA_APP_VIEW_SCREEN_HELPER)
    }

    /**
     * Each edit updates the clear button and sends the trimmed text to requestSearchResults.
     */
    private fun setupClearButton(searchClearButton: ImageView?) {
        if (searchInput != null) {
            searchInput!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable) {
                    if (searchInput == null) {
                        return
                    }

                    if (searchClearButton != null) {
                        // The button is hidden for empty text and shown otherwise.
                        searchClearButton.visibility = if (searchInput!!.text == null || searchInput!!.text.isEmpty()) View.GONE else View.VISIBLE
                    }

                    requestSearchResults(searchInput?.text?.toString()?.trim())
                }
            })
        }
    }

    private fun setupPlaceholderClicks() {
        if (searchInput != null) {
            // Only the IME search action is consumed; any other action returns false and keeps its
            // default handling.
            searchInput!!.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(searchInput?.text?.toString())
                    true
                } else {
                    false
                }
            }
        }
    }

    /**
     * Posts a KeywordItem tagged with hashId, which the first subscription in onInitSubscriptions
     * receives to record history and open results.
     */
    private fun performSearch(oldKeyWord: String?) {
        if (oldKeyWord != null && oldKeyWord.length > 0) {
            val newKeyWord = oldKeyWord.trim()
            // Input made only of spaces, such as "   ", passes the first check but trims to empty
            // and shows a prompt instead of searching.
            if (newKeyWord.length > 0) {
                RxBus.post(KeywordItem(hashId, newKeyWord, "手动输入"))
            } else {
                showShortToast("请输入关键词")
            }
        } else {
            // fall back to the hint when nothing was typed
            val hint = searchHelper?.getHint()?.trim()
            if (hint != null && hint.length > 0) {
                RxBus.post(KeywordItem(hashId, hint, false, "自动填充"))
            } else {
                showShortToast("请输入关键词")
            }
        }
    }

    /**
     * Redraws the adapter only while the list view exists.
     */
    private fun onLoadingChanged() {
        if (recyclerView != null) {
            adapter?.refresh()
        }
    }

    /**
     * Empty or null input performs no request and only redraws the list, so it falls back to its
     * non-recommendation content.
     */
    private fun requestSearchResults(keyWord: String?) {
        if (keyWord == null || keyWord.length == 0) {
            onLoadingChanged()
            return
        }
        // Only one recommendation request runs at a time. Edits made while it is in flight are
        // picked up by the action below once it ends, which also clears loading.
        if (loading) {
            return
        }

        // Set before subscribing and cleared in doAfterTerminate, after success or error.
        loading = true
        addSubscription(bindToLifecycle(RetrofitClient.getInstance().create(SearchApi::class.java)
                .searchRecommend(null, keyWord, 1, 20)
                .subscribeOn(rx.schedulers.Schedulers.io()))
                .doAfterTerminate(object : rx.functions.Action0 {
                    override fun call() {
                        loading = false
                        val latestKeyWord = searchInput?.text?.toString()?.trim()
                        // For example, a request for "a" ends while the field holds "ab", so "ab"
                        // is requested next; if the field was cleared, the call with an empty
                        // string just redraws.
                        if (latestKeyWord != keyWord) {
                            requestSearchResults(latestKeyWord)
                        }
                    }
                })
                .subscribe(object : rx.functions.Action1<List<Word>> {
                    override fun call(results: List<Word>?) {
                        // ignore results of a keyword that is no longer in the input
                        val currentKeyWord = searchInput?.text?.toString()?.trim()
                        // Stale results are discarded: if the input changed from "a" to "ab"
                        // meanwhile, the "a" results are dropped and the list is only redrawn.
                        if (keyWord == currentKeyWord) {
                            setAdapterItems(results)
                        } else {
                            onLoadingChanged()
                        }
                    }
                }, HttpErrorToastHandler(this)))
    }

    /**
     * Hands recommendation words to the adapter only while the list view exists; a null list is
     * passed through as is.
     */
    private fun setAdapterItems(results: List<Word>?) {
        if (recyclerView != null) {
            adapter?.updateRecommendWords(results)
        }
    }

    companion object {
        // enter, exit, pop enter and pop exit animations
        private val attrIds = intArrayOf(2130772002, 2130772003, 2130772002, 2130772003)

        /**
         * Both values are optional and stored under the keys that onReadArguments reads back.
         */
        fun newInstance(defaultHint: String? = null, defaultKeyWord: String? = null): MaskedBallSearchFragment {
            val bundle = Bundle()
            bundle.putString("default-hint", defaultHint)
            bundle.putString("default-key-word", defaultKeyWord)

            val fragment = MaskedBallSearchFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
