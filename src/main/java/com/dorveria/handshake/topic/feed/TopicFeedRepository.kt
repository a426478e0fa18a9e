/*
 * Loads the topic feed page by page from the regular topic endpoint and switches to the template
 * endpoint once an unordered query comes back empty. getTopicList starts again at page 1, and
 * fetchTopicFeed continues from the next page. Both pass their result through updateState, which
 * moves the shared TopicPageState. The state's isRefreshing flag decides which endpoint
 * fetchTopicFeed calls.
 */
package com.dorveria.handshake.topic.feed

import com.dorveria.handshake.network5.RetrofitClient
import com.dorveria.handshake.network.api2.TopicApi
import com.dorveria.handshake.model5.RecommendTopic
import com.dorveria.handshake.model5.TopicSummary
import rx.Observable
import rx.functions.Func1
import rx.schedulers.Schedulers

class TopicFeedRepository {
    private val state = TopicPageState()

    fun getTopicList(ctx: String? = null,
                     tag: String? = null,
                     tagList: String? = null,
                     orderBy: String? = null,
                     withRecentReviews: Boolean = false
    ): Observable<MutableList<TopicFeedItem>> {
        // Requests page 1. A non-empty result sets the page index to 1, so the following
        // fetchTopicFeed asks for page 2.
        return retrieveTopicListObservable(state.firstPage, ctx, tag, tagList, orderBy, withRecentReviews)
                .map {
                    updateState(it, true)
                    it.topicFeedList
                }
    }

    fun fetchTopicFeed(ctx: String? = null,
                       tag: String? = null,
                       tagList: String? = null,
                       orderBy: String? = null,
                       withRecentReviews: Boolean = false
    ): Observable<MutableList<TopicFeedItem>> {
        // While isRefreshing is set, pages come only from the template endpoint. Otherwise the
        // regular query runs, and it can switch to templates itself.
        return (if (state.isRefreshing) fetchSpecialTopicGroup(state.nextPage, tagList) else
            retrieveTopicListObservable(
                    state.nextPage, ctx, tag, tagList, orderBy, withRecentReviews))
                .map {
                    updateState(it, false)
                    it.topicFeedList
                }

    }

    /**
     * An empty list leaves the state untouched, so the same page is requested again. For example,
     * at index 2 in regular mode, an empty unordered page 3 becomes template page 1 with isHasMore
     * true. The flag flips, the index resets to 1, and the next call fetches template page 2.
     */
    private fun updateState(result: TopicFeedResult, isRefresh: Boolean) {
        if (result.topicFeedList.isEmpty()) {
            return
        }
        var isStateChanged = false
        if (state.isRefreshing != result.isHasMore) {
            state.isRefreshing = result.isHasMore
            isStateChanged = true
        }
        // A flip of mode means page 1 of the other endpoint was just loaded, so the index is reset
        // to 1 instead of advancing.
        if (isRefresh || isStateChanged) {
            state.resetPage()
        } else {
            state.incrementPage()
        }
    }

    private fun retrieveTopicListObservable(page: Int,
                                            ctx: String? = null,
                                            tag: String? = null,
                                            tagList: String? = null,
                                            orderBy: String? = null,
                                            withRecentReviews: Boolean = false
    ): Observable<TopicFeedResult> {
        return fetchFlashtalkTopics(ctx, tag, tagList, orderBy, page, state.pageSize, withRecentReviews)
                .flatMap { topicFeedItems ->
                    // An empty unordered result is followed by the first page of topic templates
                    if (orderBy.isNullOrEmpty() && topicFeedItems.isEmpty()) {
                        // TopicListMerger appends the templates to the empty regular list and
                        // marks the result isHasMore, which puts the state into template mode or
                        // keeps it there.
                        fetchFlashtalkPage(state.firstPage, state.pageSize, tagList)
                                .map(TopicListMerger(topicFeedItems))
                    } else {
                        // A non-empty regular result keeps the default isHasMore of false, which
                        // takes the state out of template mode.
                        Observable.just(TopicFeedResult(topicFeedList = topicFeedItems))
                    }
                }
    }

    private fun fetchSpecialTopicGroup(page: Int, tagList: String?): Observable<TopicFeedResult> {
        // Template pages are always marked isHasMore, so fetching in template mode never leaves
        // it.
        return fetchFlashtalkPage(page, state.pageSize, tagList)
                .map(TopicFeedResultMapper())
    }

    private fun fetchFlashtalkTopics(ctx: String?, tag: String?, tagList: String?,
                                     orderBy: String?, page: Int, pageSize: Int, withRecentReviews: Boolean): Observable<MutableList<TopicFeedItem>> {
        return RetrofitClient.getInstance()
                .createService(TopicApi::class.java)
                .getTopicGroups(null, null, ctx, tag, null, null, tagList, orderBy, if (withRecentReviews) "filter" else null,
                        page, pageSize)
                .map(TopicMapper())
                .subscribeOn(Schedulers.io())
    }

    private fun fetchFlashtalkPage(page: Int, pageSize: Int, tagList: String?): Observable<MutableList<TopicFeedItem>> {
        return RetrofitClient.getInstance()
                .createService(TopicApi::class.java)
                .getSpecialTopicGroups(null, null, tagList, page, pageSize)
                .map(TemplateTopicMapper())
                .subscribeOn(Schedulers.io())
    }

    private class TopicFeedResult(val isHasMore: Boolean = false,
                                  val topicFeedList: MutableList<TopicFeedItem>)

    private class TopicFeedResultMapper : Func1<MutableList<TopicFeedItem>, TopicFeedResult> {

        override fun call(list: MutableList<TopicFeedItem>): TopicFeedResult {
            return TopicFeedResult(isHasMore = true, topicFeedList = list)
        }
    }

    private class TemplateTopicMapper : Func1<List<TopicSummary>?, MutableList<TopicFeedItem>> {
        override fun call(list: List<TopicSummary>?): MutableList<TopicFeedItem> {
            val items: MutableList<TopicFeedItem> = mutableListOf()
            list?.forEach {
                items.add(TopicFeedItem(true, topicTemplate = it))
            }
            return items
        }
    }


    /**
     * Adds the template items to the list given at construction and returns that same list, so the
     * list is changed in place.
     */
    private class TopicListMerger(private var topicList: MutableList<TopicFeedItem>?) : Func1<List<TopicFeedItem>, TopicFeedResult> {

        override fun call(list: List<TopicFeedItem>): TopicFeedResult {
            topicList?.addAll(list)
            return TopicFeedResult(isHasMore = true, topicFeedList = topicList!!)
        }
    }

    /**
     * Wraps each recommended topic as a non-template item. A null response gives an empty list.
     */
    private class TopicMapper : Func1<List<RecommendTopic>?, MutableList<TopicFeedItem>> {
        override fun call(list: List<RecommendTopic>?): MutableList<TopicFeedItem> {
            val items: MutableList<TopicFeedItem> = mutableListOf()
            list?.forEach {
                items.add(TopicFeedItem(topic = it))
            }
            return items
        }
    }
}
