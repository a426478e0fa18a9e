/*
 * Runs the search page. It shows a text box over a list whose content comes from a
 * SearchHistoryStore that the fragment and its SearchResultAdapter share. onLoadState builds or
 * restores the store, and it must run before createAdapter. onViewCreated then binds the box, the
 * clear button and the cancel button. onShow and onResume raise the keyboard and either fetch
 * recommended searches or only redraw. Keyword events on EventBus are filtered by page key; they
 * change the history in the store, redraw the list and open the results page. The flag and the
 * store are saved in onSaveState, the store as Gson JSON.
 */
package com.dorveria.handshake.feature.search.view.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as ErrorHandler
import com.dorveria.handshake.app.search.data.event.ClearHistoryKeyWordEvent
import com.dorveria.handshake.app.search.data.event.CompleteKeyWordEvent
import com.dorveria.handshake.app.search.data.event.RemoveHistoryKeyWordEvent
import com.dorveria.handshake.modules.search.data.event.SearchKeyWordEvent
import com.dorveria.handshake.app.search.data.event.UpdateLastSearchKeyWordEvent
import com.dorveria.handshake.search.model.SearchPageData as SearchHistoryStore
import com.dorveria.handshake.app.search.view.adapter.SearchResultAdapter
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.model.bus.PrefsStore as SharedPrefs
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.util.rx.EventSubscriber
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.api.ApiManager
import com.dorveria.handshake.mentorv1.api.MentorApi
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * 搜索页面
 */
class SearchFragment : FDSwipeRefreshListFragment<SearchResultAdapter>(), BackPressHandler {

    companion object {
        /**
         * Returned unchanged by getAnimationAttrs for the base fragment to read.
         */
        private val STYLEABLE_IDS = intArrayOf(R.attr.disable_load_more_on_empty,
                R.attr.disable_load_more_on_failure,
                R.attr.disable_load_more_on_empty,
                R.attr.disable_load_more_on_failure)

        /**
         * All three parameters are optional. A null hint falls back to "搜索行家/话题" in onViewCreated,
         * and a null keyword leaves the box empty there.
         */
        fun newInstance(defaultHint: String? = null, defaultKeyword: String? = null, isFromRelatedMentorList: Boolean = false): SearchFragment {
            val argData = Bundle()
            // These argument keys must match the ones read back in onLoadState.
            argData.putString("default-hint", defaultHint)
            argData.putString("default-key-word", defaultKeyword)
            // When true, goBack and onBackPressed pop two back-stack entries instead of doing the
            // normal back handling.
            argData.putBoolean("is-from-related-mentor-list", isFromRelatedMentorList)
            val fragment = SearchFragment()
            fragment.arguments = argData
            return fragment
        }
    }

    private var mDefaultHint: String? = null
    private var mDefaultKeyword: String? = null
    private var isFromRelatedMentorList = false
    /**
     * Set to true only when the last onRefresh completed and to false when it failed.
     * showInputAndLoadHistory reads it to choose between fetching again and redrawing, and it
     * survives recreation through onSaveState.
     */
    private var mRefreshSuccessfullyForLastTime = false
    /**
     * The same instance is passed into SearchResultAdapter, so the list picks up changes made here
     * once refreshAdapterIfReady runs. It is null after onRelease, so every use checks for null
     * first.
     */
    private var mDataHelper: SearchHistoryStore? = null
    /**
     * Assigned in onViewCreated and nulled in releaseViews, which is why each access is
     * null-checked.
     */
    private var searchEditView: EditText? = null

    /**
     * Called from onShow, and from onResume when the fragment is visible.
     */
    private fun showInputAndLoadHistory() {
        if (searchEditView != null) {
            // Puts the caret after any default keyword, so typing continues at the end of it.
            searchEditView!!.setSelection(searchEditView!!.text.length)
        }
        // 弹出输入框
        this.addSubscription(bindToLifecycle(rx.Observable.timer(0L, TimeUnit.MILLISECONDS))
                .subscribe(rx.functions.Action1<Long> {
                    // The zero-delay timer runs this action later rather than inline. The field is
                    // read again at that point because releaseViews may have cleared it in
                    // between.
                    val editText = searchEditView
                    if (editText != null) {
                        KeyboardUtils.showSoftInput(activity, editText)
                    }
                }, ErrorAction()))
        // On first show, or after a failed fetch, a new fetch is started. For example, if the last
        // onRefresh errored, the flag is false and the next onShow fetches again.
        if (!mRefreshSuccessfullyForLastTime) {
            this.addSubscription(bindToLifecycle(rx.Observable.timer(0L, TimeUnit.MILLISECONDS))
                    .subscribe(rx.functions.Action1<Long> {
                        refreshData()
                    }, ErrorAction()))
        } else {
            // The last fetch succeeded, so the store already holds its words and only the list is
            // redrawn.
            refreshAdapterIfReady()
        }
    }

    private fun bindEditorActionListener() {
        if (searchEditView != null) {
            searchEditView!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // Only the IME search action is handled; other actions return false so the
                    // default handling goes on.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        val searchText = searchEditView?.text?.toString()
                        // Text that is only spaces, such as "  ", takes this branch. It trims to
                        // empty and nothing is posted; it does not fall back to the hint.
                        if (searchText != null && searchText.isNotEmpty()) {
                            val searchKeyWord = searchText.trim()
                            if (searchKeyWord.isNotEmpty()) {
                                EventBus.post(SearchKeyWordEvent(getPageKey(), searchKeyWord, "input"))
                            }
                        } else {
                            // With an empty box, the hint held in the store (the first hot word or
                            // the default hint) is searched for, tagged "auto".
                            val searchKeyWord = mDataHelper?.getHint()?.trim()
                            if (searchKeyWord != null && searchKeyWord.isNotEmpty()) {
                                EventBus.post(SearchKeyWordEvent(getPageKey(), searchKeyWord, false, "auto"))
                            }
                        }
                        // The search action is consumed even when no event was posted.
                        return true
                    }
                    return false
                }
            })
        }
    }

    /**
     * Skips the redraw before the view and adapter exist and after they are released.
     */
    private fun refreshAdapterIfReady() {
        if (rootView != null && adapter != null) {
            adapter?.refreshItems()
        }
    }

    /**
     * Empties the store and drops the reference, so the later null checks in handlers and
     * callbacks skip their work.
     */
    override fun onRelease() {
        super.onRelease()
        if (mDataHelper != null) {
            mDataHelper!!.clear()
        }
        mDataHelper = null
    }

    override fun releaseViews() {
        super.releaseViews()
        searchEditView = null
    }

    override fun getAnimationAttrs(): IntArray {
        return SearchFragment.Companion.STYLEABLE_IDS
    }

    /**
     * The first four subscriptions accept only events whose key equals getPageKey(), so events
     * meant for other search pages are ignored.
     */
    override fun registerEventListeners() {
        super.registerEventListeners()
        // 选择搜索的关键字
        this.addSubscription(bindToLifecycle(EventBus.toObservable(SearchKeyWordEvent::class.java))
                .filter(rx.functions.Func1<SearchKeyWordEvent, Boolean> { searchKeyWordEvent ->
                    searchKeyWordEvent.key == getPageKey()
                })
                .subscribe(object : EventSubscriber<SearchKeyWordEvent>() {
                    override fun onNext(searchKeyWordEvent: SearchKeyWordEvent) {
                        val searchKeyWord = searchKeyWordEvent.keyWord
                        // When the event asks for it, the chosen word is written into the box with
                        // the caret at the end.
                        if (searchKeyWordEvent.isFillEditText) {
                            if (searchEditView != null) {
                                searchEditView!!.setText(searchKeyWord)
                                searchEditView!!.setSelection(searchEditView!!.text.length)
                            }
                        }
                        if (mDataHelper != null) {
                            // addHistoryKeyWord reports whether the history changed, and the list
                            // is redrawn only then.
                            if (mDataHelper!!.addHistoryKeyWord(searchKeyWord)) {
                                refreshAdapterIfReady()
                            }
                        }
                        // 跳转到搜索结果页
                        SearchResultsPagerFragment.newInstance(searchKeyWord, searchKeyWordEvent.searchWay).start()
                    }
                }, ErrorAction()))
        // 补全关键字
        this.addSubscription(bindToLifecycle(EventBus.toObservable(CompleteKeyWordEvent::class.java))
                .filter(rx.functions.Func1<CompleteKeyWordEvent, Boolean> { completeKeyWordEvent ->
                    completeKeyWordEvent.key == getPageKey()
                })
                .subscribe(object : EventSubscriber<CompleteKeyWordEvent>() {
                    override fun onNext(completeKeyWordEvent: CompleteKeyWordEvent) {
                        // 输入关键字
                        if (searchEditView != null) {
                            // A completion only fills the box; it does not start a search, and the
                            // user still has to confirm.
                            searchEditView!!.setText(completeKeyWordEvent.keyWord)
                            searchEditView!!.setSelection(searchEditView!!.text.length)
                        }
                    }
                }, ErrorAction()))
        // 移除搜索关键字
        this.addSubscription(bindToLifecycle(EventBus.toObservable(RemoveHistoryKeyWordEvent::class.java))
                .filter(rx.functions.Func1<RemoveHistoryKeyWordEvent, Boolean> { removeHistoryKeyWordEvent ->
                    removeHistoryKeyWordEvent.key == getPageKey()
                })
                .subscribe(object : EventSubscriber<RemoveHistoryKeyWordEvent>() {
                    override fun onNext(removeHistoryKeyWordEvent: RemoveHistoryKeyWordEvent) {
                        if (mDataHelper != null) {
                            // As with adding, the list is redrawn only when removeHistoryKeyWord
                            // reports a change.
                            if (mDataHelper!!.removeHistoryKeyWord(removeHistoryKeyWordEvent.keyWord)) {
                                refreshAdapterIfReady()
                            }
                        }
                    }
                }, ErrorAction()))
        // 清空搜索关键字
        this.addSubscription(bindToLifecycle(EventBus.toObservable(ClearHistoryKeyWordEvent::class.java))
                .filter(rx.functions.Func1<ClearHistoryKeyWordEvent, Boolean> { clearHistoryKeyWordEvent ->
                    clearHistoryKeyWordEvent.key == getPageKey()
                })
                .subscribe(object : EventSubscriber<ClearHistoryKeyWordEvent>() {
                    override fun onNext(clearHistoryKeyWordEvent: ClearHistoryKeyWordEvent) {
                        if (mDataHelper != null) {
                            // Clearing always redraws, with no change check.
                            mDataHelper!!.clearHistory()
                            refreshAdapterIfReady()
                        }
                    }
                }, ErrorAction()))

        // 刷新上次搜索关键词
        this.addSubscription(bindToLifecycle(EventBus.toObservable(UpdateLastSearchKeyWordEvent::class.java))
                .subscribe(object : EventSubscriber<UpdateLastSearchKeyWordEvent>() {
                    // This event is not filtered by page key, so one posted from any page causes a
                    // new fetch here.
                    override fun onNext(updateLastSearchKeyWordEvent: UpdateLastSearchKeyWordEvent) {
                        refreshData()
                    }
                }, ErrorAction()))
    }

    override fun onShow() {
        super.onShow()
        // 显示输入框项目
        showInputAndLoadHistory()
    }

    /**
     * Also run by the cancel button set up in onViewCreated.
     */
    override fun goBack() {
        if (isFromRelatedMentorList) {
            // When opened from the related mentor list, closing goes back two pages instead of
            // one.
            popBackStackCount(2)
        } else {
            super.goBack()
        }
    }

    override fun onResume() {
        super.onResume()
        // An onResume while hidden does not raise the keyboard or fetch; onShow does that once the
        // fragment is shown.
        if (isVisible) {
            showInputAndLoadHistory()
        }
    }

    override fun onRefresh() {
        // The last searched word, read from preferences, seeds the recommendation request. It is
        // null when none was stored and is then passed on as null.
        val recSearchKeyword = SharedPrefs.getString("last_search_key_word", null)
        val mentorApi = ApiManager.getInstance().get(MentorApi::class.java)
        val keyword = recSearchKeyword?.trim()
        // The request runs on the io scheduler. On success, the subscribe action runs before
        // doOnCompleted sets the flag and enables load-more. On error the flag is cleared and the
        // existing store is redrawn. The loading indicator stops in either case.
        this.addSubscription(bindToLifecycle(mentorApi
                .getRecommendSearches(null, keyword)
                .subscribeOn(rx.schedulers.Schedulers.io()))
                .doOnCompleted(rx.functions.Action0 {
                    mRefreshSuccessfullyForLastTime = true
                    setHasMore(true)
                })
                .doOnError(rx.functions.Action1<Throwable> {
                    mRefreshSuccessfullyForLastTime = false
                    setHasMore(false)
                    if (mDataHelper != null) {
                        refreshAdapterIfReady()
                    }
                })
                .doAfterTerminate(rx.functions.Action0 { stopLoading() })
                .subscribe(rx.functions.Action1<List<String>> { strings ->
                    val dataHelper = mDataHelper
                    if (dataHelper != null) {
                        // Replaces the hot words with the response. A null response stores null.
                        dataHelper.setHotWordList(strings?.toMutableList())
                        if (strings != null && !strings.isEmpty()) {
                            // The first hot word becomes the hint. For example, ["A","B"] makes
                            // the stored hint and the box hint "A". A word of only spaces is
                            // stored as it is, but the box shows "搜索行家/话题".
                            val wantedSearchKeyword = dataHelper.getHotWordList()!![0] as String?
                            dataHelper.setHint(wantedSearchKeyword)
                            val editText = searchEditView
                            if (editText != null) {
                                editText.hint = if (wantedSearchKeyword != null && !TextUtils.isEmpty(wantedSearchKeyword.trim())) wantedSearchKeyword.trim() else "搜索行家/话题"
                            }
                        }
                        // 词条刷新
                        refreshAdapterIfReady()
                    }
                }, ErrorHandler(this)))
    }

    /**
     * Returning false leaves the back press to the host's normal handling.
     */
    override fun onBackPressed(): Boolean {
        if (isFromRelatedMentorList) {
            // Returning true consumes the back press so going back two pages replaces the normal
            // back handling.
            popBackStackCount(2)
            return true
        }
        return false
    }

    override fun createAdapter(): SearchResultAdapter {
        // Unlike other places, a missing store is not tolerated here, since the adapter holds it
        // for its whole life.
        if (mDataHelper == null) {
            // The adapter cannot be built without the store. onLoadState assigns mDataHelper on
            // every path, so the adapter must only be created after it has run.
            throw NullPointerException()
        }
        // The adapter keeps this store instance, so changes made by the event handlers show after
        // refreshItems.
        return SearchResultAdapter(mDataHelper!!, hashCode(), SA_APP_VIEW_SCREEN_HELPER)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_search
    }

    override fun getRecyclerViewId(): Int {
        return R.id.list_view
    }

    override fun getEmptyText(): String? {
        return null
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        // Saved so that a recreated fragment skips the fetch in showInputAndLoadHistory if the
        // last one succeeded.
        outState.putBoolean("refresh-data-successfully-for-last-time", mRefreshSuccessfullyForLastTime)
        // The whole store is saved as Gson JSON and rebuilt in onLoadState, so any state it
        // keeps must survive a Gson round trip.
        outState.putString("data-helper", Gson().toJson(mDataHelper))
    }

    override fun onLoadState(savedInstanceState: Bundle?) {
        super.onLoadState(savedInstanceState)
        setMode("refresh")
        val arg = arguments
        if (arg != null) {
            // The arguments are read on both fresh and restored starts, so the defaults and the
            // back behaviour come back after recreation too.
            mDefaultHint = arg.getString("default-hint")
            mDefaultKeyword = arg.getString("default-key-word")
            isFromRelatedMentorList = arg.getBoolean("is-from-related-mentor-list")
        }
        // On a fresh start the flag is false, so the first show always fetches.
        if (savedInstanceState == null) {
            mRefreshSuccessfullyForLastTime = false
            mDataHelper = SearchHistoryStore()
            mDataHelper!!.setHint(mDefaultHint)
        } else {
            // 还原上次刷新是否加载成功
            mRefreshSuccessfullyForLastTime = savedInstanceState.getBoolean("refresh-data-successfully-for-last-time")
            // 还原数据
            try {
                // An anonymous TypeToken subclass supplies the type Gson builds the store from.
                val dataHelperTypeToken = object : TypeToken<SearchHistoryStore>() {
                }
                // Restoring may fail if the JSON is missing or doesn't parse. The exception is
                // swallowed, and the finally block then builds a fresh store with the default
                // hint. Either way mDataHelper is non-null after onLoadState.
                mDataHelper = Gson().fromJson<SearchHistoryStore>(savedInstanceState.getString("data-helper"), dataHelperTypeToken.getType())
            } catch (e: Exception) {
                // ignored
            } finally {
                // 如果重建失败则认为是空数据
                if (mDataHelper == null) {
                    mDataHelper = SearchHistoryStore()
                    mDataHelper!!.setHint(mDefaultHint)
                }
            }
        }
        // Set screen name
        SA_APP_VIEW_SCREEN_HELPER.setScreenName("搜索页")
        // Set screen custom metrics
        SA_APP_VIEW_SCREEN_HELPER.updateProperties()
    }

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)
        // Kept in a field because the listeners, event handlers and fetch callback all reach the
        // box later.
        searchEditView = findViewById(R.id.search_edit) as EditText?
        val clearBtnView = findViewById(R.id.clear_button) as ImageView?
        val hint = mDataHelper?.getHint()
        if (searchEditView != null) {
            // A hint that is null or only spaces gives the fallback text; otherwise the trimmed
            // hint is shown.
            searchEditView!!.hint = if (!TextUtils.isEmpty(hint?.trim())) hint?.trim() else "搜索行家/话题"
        }
        // The watcher is added before the default keyword is set below, so a non-empty default
        // keyword makes the clear button visible at once.
        bindClearButton(clearBtnView)
        bindEditorActionListener()
        if (clearBtnView != null) {
            clearBtnView.setOnClickListener(object : GKOnClickListener() {
                override fun onValidClick(viewId: Int, view: View) {
                    if (searchEditView != null) {
                        // Emptying the box fires the watcher, which hides the clear button again.
                        searchEditView!!.setText(null)
                    }
                }
            })
        }
        val rootLayout = this.rootView
        if (rootLayout != null) {
            rootLayout.setBackgroundResource(R.color.color_white_A)
        }
        val cancelView = this.backButton
        if (cancelView != null) {
            // Tags the cancel button with its label for the analytics tracker under this screen's
            // helper.
            val ret = HashMap<String, Any>()
            ret.put("element_content", "取消")
            AnalyticsTracker.setViewProperties(cancelView, SA_APP_VIEW_SCREEN_HELPER, ret)
            cancelView.setOnClickListener(object : GKOnClickListener() {
                override fun onValidClick(viewId: Int, view: View) {
                    goBack()
                }
            })
        }

        // 设置默认关键字
        if (searchEditView != null) {
            // Runs last, after the listeners are bound; a null keyword leaves the box empty.
            searchEditView!!.setText(mDefaultKeyword)
        }
    }

    /**
     * clearBtnView may be null, and the watcher checks it on every change.
     */
    private fun bindClearButton(clearBtnView: ImageView?) {
        if (searchEditView != null) {
            searchEditView!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    // 默认啥也不做~
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable) {
                    if (searchEditView != null && clearBtnView != null) {
                        // The button shows whenever the box holds any character, spaces included,
                        // and hides when it is empty.
                        clearBtnView.visibility = if (searchEditView!!.text.length > 0) View.VISIBLE else View.GONE
                    }
                }
            })
        }
    }
}
