/*
 * Holds search state for one screen: a keyword, two paged result lists (topics and parlors) and
 * the LiveData that publishes them. loadAll refreshes both lists by zipping a topic request with a
 * parlor request, while loadDefaultResults fetches the next topic page and appends it. Each loader
 * updates its PagedState and its list on the main thread before the public method posts a
 * ResultState, so keyword must be set before either call.
 */
package com.dorveria.handshake.search.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorveria.handshake.app.search.searchParlors
import com.dorveria.handshake.app.search.searchSuggestions
import com.dorveria.handshake.common.text.PagedState
import com.dorveria.handshake.model4.SearchResult
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func2
import rx.subscriptions.CompositeSubscription

class SearchViewModel : ViewModel() {

    private var subscription: CompositeSubscription? = null
    private var loading = false
    var keyword: String? = null
    var keywordHistory: List<String>? = null
    private val topicPager = PagedState<SearchResult>()
    private val parlorPager = PagedState<SearchResult>()
    private var defaultItems: MutableList<SearchResult> = arrayListOf()
    private var parlorItems: MutableList<SearchResult> = arrayListOf()

    val isLoading: Boolean
        get() = loading

    /**
     * Unsubscribes only if still subscribed, then drops the reference.
     */
    private fun unsubscribe() {
        subscription?.let {
            if (!it.isUnsubscribed) {
                it.unsubscribe()
                subscription = null
            }
        }
    }

    val resultState: MutableLiveData<ResultState> = MutableLiveData()

    val resultLiveData: MutableLiveData<List<SearchResult>> = MutableLiveData()

    fun loadDefaultResults(): Observable<List<SearchResult>> {
        val theKeyword = keyword
        return if (theKeyword.isNullOrEmpty()) {
            // A null or empty keyword returns an error Observable carrying a NullPointerException
            // instead of throwing, so subscribers receive it in onError.
            Observable.error(NullPointerException())
        } else {
            // With refresh false, topicPager supplies the following page, so repeated calls extend
            // defaultItems.
            loadTopics(theKeyword, false)
                    .doOnNext {
                        resultState.setValue(ResultState(
                                defaultItems,
                                parlorItems
                        ))
                    }
        }
    }

    fun loadAll(): Observable<Pair<List<SearchResult>?, List<SearchResult>?>> {
        val theKeyword = keyword
        return if (theKeyword.isNullOrEmpty()) {
            Observable.error(NullPointerException())
        } else {
            // zip emits once both requests have emitted, pairing the topic list with the parlor
            // list. Both sources observe on the main thread, so the setValue calls below also run
            // there, as LiveData.setValue requires.
            Observable.zip(
                    loadTopics(theKeyword, true),
                    loadParlors(theKeyword, true),
                    ZipResultFunc
            ).doOnNext {
                resultState.setValue(ResultState(
                        defaultItems,
                        parlorItems
                ))
                resultLiveData.setValue(
                        parlorItems
                )
            }
        }
    }

    private fun loadTopics(keyword: String, refresh: Boolean): Observable<List<SearchResult>> {
        return searchSuggestions(keyword, topicPager.nextPage(refresh), topicPager.pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    topicPager.updatePage(refresh, it)
                    if (refresh) {
                        // A refresh replaces the list with a new mutable copy, or with a new empty
                        // list when the page is null or empty. A later page is appended in place,
                        // which also changes the list held by any earlier ResultState, because
                        // ResultState keeps the reference.
                        defaultItems = if (it.isNullOrEmpty()) arrayListOf() else it.toMutableList()
                    } else {
                        if (!it.isNullOrEmpty()) {
                            defaultItems.addAll(it)
                        }
                    }
                }
    }

    private fun loadParlors(keyword: String, refresh: Boolean): Observable<List<SearchResult>?> {
        // The parlor search always requests the type parlor with the owner flag set to true.
        return searchParlors(keyword, "parlor", parlorPager.nextPage(refresh), parlorPager.pageSize, true)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    parlorPager.updatePage(refresh, it)
                    if (refresh) {
                        parlorItems = if (it.isNullOrEmpty()) arrayListOf() else it.toMutableList()
                    } else {
                        if (!it.isNullOrEmpty()) {
                            parlorItems.addAll(it)
                        }
                    }
                }
    }

    override fun onCleared() {
        super.onCleared()
        unsubscribe()
    }

    private object ZipResultFunc : Func2<List<SearchResult>?, List<SearchResult>?, Pair<List<SearchResult>?, List<SearchResult>?>> {

        override fun call(topicList: List<SearchResult>?, parlorList: List<SearchResult>?): Pair<List<SearchResult>?, List<SearchResult>?> {
            return Pair(topicList, parlorList)
        }
    }

    class ResultState(val topics: List<SearchResult>?, val parlors: List<SearchResult>?) {
        /**
         * True only when both lists are null or empty; a single non-empty list makes it false.
         */
        val isEmpty: Boolean
            get() = topics.isNullOrEmpty() && parlors.isNullOrEmpty()
    }
}
