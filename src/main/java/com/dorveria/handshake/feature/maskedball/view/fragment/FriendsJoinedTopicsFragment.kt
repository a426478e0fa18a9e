/*
 * Shows a pull-to-refresh, load-more list of FriendsTopic items fetched page by page through
 * FriendsTopicApi, with an empty-state layout and a toggle that changes an account setting.
 * onReadArguments restores dataHelper and pagerHelper from JSON in the bundle, or creates fresh
 * ones, and createAdapter hands dataHelper to JoinedTopicsAdapter, so the fragment and the adapter
 * share one list. onRefresh replaces that list and onLoadMore appends to it; each advances
 * pagerHelper through fetchTopics and ends with stopLoading. A CountToggleEvent carrying this
 * fragment's hashId posts the new setting through AccountApi, stores the returned UserDetail in
 * UserSession, then refreshes. hasMore records whether the last refresh succeeded and drives a
 * delayed retry when the page is shown again.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.text.PagedState
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.controller.helper.FriendTopicActivityJumpHelper
import com.dorveria.handshake.feature.maskedball.model.event.CountToggleEvent
import com.dorveria.handshake.feature.maskedball.view.adapter.JoinedTopicsAdapter
import com.dorveria.handshake.feature.maskedball.view.dialogfragment.FriendsJoinedTopicsGuideDialog
import com.dorveria.handshake.friends.RetrofitManager
import com.dorveria.handshake.friends.api.FriendsTopicApi
import com.dorveria.handshake.friends.model.FriendsTopic
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.model4.UserSettings
import com.dorveria.handshake.resource.holder.ResIdHolder as GoHomePageEvent
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.tracking.SensorsEventParams
import rx.Observable
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class FriendsJoinedTopicsFragment : FDSwipeRefreshListFragment<JoinedTopicsAdapter>() {
    private var contentLayout: ConstraintLayout? = null
    private var jumpView: TextView? = null
    /**
     * Holds the rows the adapter renders; it is public to read and private to write, and
     * onReadArguments makes it non-null.
     */
    var dataHelper: ListModel<FriendsTopic>? = null
        private set
    var pagerHelper: PagedState<FriendsTopic>? = null
        private set

    override fun getLayoutId(): Int {
        return R.layout.fragment_friends_joined_topics
    }

    override fun createAdapter(): JoinedTopicsAdapter {
        // Passes the same dataHelper instance that onRefresh and onLoadMore later change, so
        // refreshAdapter only has to tell the adapter to redraw.
        return JoinedTopicsAdapter(dataHelper, hashId)
    }

    override fun onReadArguments(bundle: Bundle?) {
        super.onReadArguments(bundle)

        refreshMode = "both"

        if (bundle != null) {
            // getBoolean returns false when the key is absent, so a bundle without it counts as a
            // failed last refresh and later triggers the delayed retry in setupPlaceholderClicks.
            hasMore = bundle.getBoolean("refresh-data-successfully-for-last-time")
            val gson = Gson()
            // A missing key gives a null string, for which Gson.fromJson returns null, and
            // malformed JSON throws and is only logged, so both cases fall through to the defaults
            // below.
            try {
                dataHelper = gson.fromJson(bundle.getString("data-helper"),
                        object : TypeToken<ListModel<FriendsTopic>>() {

                        }.type)
            } catch (e: Exception) {
                DebugLog.debug("FriendsJoinedTopicsFragment", e.message)
            }

            try {
                pagerHelper = gson.fromJson(bundle.getString("pager-helper"),
                        object : TypeToken<PagedState<FriendsTopic>>() {

                        }.type)
            } catch (e: Exception) {
                DebugLog.debug("FriendsJoinedTopicsFragment", e.message)
            }

        }

        // Guarantees non-null helpers for createAdapter, fetchTopics and the subscribers, whether
        // or not the bundle held saved state.
        if (dataHelper == null) {
            dataHelper = ListModel()
        }
        if (pagerHelper == null) {
            pagerHelper = PagedState()
        }

        lifecycle.addObserver(FriendTopicActivityJumpHelper())
    }

    override fun initView(bundle: Bundle?) {
        super.initView(bundle)
        setTitle("爪友参加的聚会")
        // UI
        contentLayout = findView(R.id.content_layout3) as ConstraintLayout?
        jumpView = findView(R.id.jumpView) as TextView?
        jumpView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(i: Int, view: View) {
                RxBus.post(GoHomePageEvent())
            }
        })

        //首次弹窗引导
        if (!PrefsStore.getBoolean("has_shown_friend_joined_topics_guide_dialog")) {
            FriendsJoinedTopicsGuideDialog.newInstance().postEmptyEvent()
        }

        // context!! throws if the fragment is not attached when initView runs.
        recyclerView.background = ContextCompat.getDrawable(context!!, R.drawable.red_dot_cornered)

    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        // 监听本页面的切换事件，更新设置
        addSubscription(
                bindToLifecycle(
                        RxBus.observe(CountToggleEvent::class.java)
                )
                        .filter { countToggleEvent -> hashId == countToggleEvent.hashId }
                        .subscribe({ countToggleEvent -> updateStatus(countToggleEvent.isChecked) }, IgnoreThrowableAction())
        )
    }

    override fun onResume() {
        super.onResume()
        // Called from both onResume and onShow because the retry needs the fragment to be resumed
        // and visible at once, and either callback may complete that state.
        setupPlaceholderClicks()
    }

    override fun onShow() {
        super.onShow()
        setupPlaceholderClicks()
    }

    // 上次刷新未成功时，延迟后自动刷新
    private fun setupPlaceholderClicks() {
        // hasMore != TRUE covers both false and null. For example, a bundle saved after a failed
        // refresh restores false, so showing the page waits styleId milliseconds and then calls
        // refreshData, with the timer bound to the lifecycle.
        if (isResumed && isVisible && hasMore != java.lang.Boolean.TRUE) {
            addSubscription(bindToLifecycle(Observable.timer(styleId.toLong(), TimeUnit.MILLISECONDS)).subscribe(
                    Action1 { refreshData() }, IgnoreThrowableAction()
            ))
        }
    }

    override fun onRefresh() {

        addSubscription(
                bindToLifecycle(fetchTopics(true))
                        .doOnNext { topics ->
                            if (pagerHelper != null) {
                                // Runs before the subscriber below, so pagerHelper records the
                                // returned page before the list is replaced.
                                pagerHelper!!.updatePage(true, topics)
                            }
                        }
                        .doOnError { hasMore = false }
                        .doAfterTerminate { stopLoading() }
                        .subscribe(Action1 { topics ->
                            dataHelper?.dataList = topics?.toMutableList()
                            hasMore = true
                            if (dataHelper?.dataList.isNullOrEmpty()) {
                                if (contentLayout != null) {
                                    contentLayout!!.visibility = View.VISIBLE
                                }
                                // Each successful refresh reports one page event whose pageType
                                // separates an empty result from a non-empty one.
                                trackEvent("空")
                            } else {
                                contentLayout?.visibility = View.GONE
                                trackEvent("有聚会")
                            }
                            refreshAdapter()
                        }, HttpErrorToastHandler(this))
        )
    }

    private fun trackEvent(status: String) {
        val eventParams = SensorsEventParams()
        eventParams.pageName = "爪友的聚会"
        eventParams.pageType = status
        eventParams.track()
    }

    override fun onLoadMore() {
        addSubscription(
                bindToLifecycle(fetchTopics(false))
                        .doOnNext { topics ->
                            if (pagerHelper != null) {
                                pagerHelper!!.updatePage(false, topics)
                            }
                        }
                        .doAfterTerminate { stopLoading() }
                        .subscribe(Action1 { topics ->
                            if (topics == null || topics.isEmpty()) {
                                showShortToast(getString(R.string.error_no_more_data))
                            } else {
                                // If dataList is null, for example after a refresh returned null,
                                // the safe call drops the new items.
                                dataHelper?.dataList?.addAll(topics)
                                refreshAdapter()
                            }
                        }, HttpErrorToastHandler(this))
        )
    }

    /**
     * When pagerHelper is null, both the page and the page size are null and are passed to the API
     * as they are; subscribeOn moves the network call onto the io scheduler.
     */
    private fun fetchTopics(refresh: Boolean): Observable<List<FriendsTopic>?> {
        val pageGiven = pagerHelper?.nextPage(refresh)
        return RetrofitManager.getInstance().create(FriendsTopicApi::class.java)
                .getFriendsTopics(null, pageGiven, pagerHelper?.pageSize)
                .subscribeOn(Schedulers.io())
    }

    /**
     * Sends one UserSettings change and, on success, stores the returned UserDetail in UserSession
     * and calls onRefresh so the list matches the new setting; on failure HttpErrorToastHandler
     * gets the error and no refresh happens.
     */
    private fun updateStatus(isShowTopicActivity: Boolean) {
        // 设置入参
        val userSettings = UserSettings()
        userSettings.setIsShowTopicActivity(isShowTopicActivity)
        // 调用
        addSubscription(
                bindToLifecycle(postStatus(userSettings))
                        .subscribe(Action1 { userDetail ->
                            // 更新账号信息
                            UserSession.setAccount(userDetail)
                            // 刷新页面
                            onRefresh()
                        }, HttpErrorToastHandler(this))
        )
    }

    private fun postStatus(userSettings: UserSettings): Observable<UserDetail> {
        return RetrofitClient.getInstance().create(AccountApi::class.java)
                .updateAccount(null, userSettings)
                .subscribeOn(Schedulers.io())
    }

    companion object Factory {
        fun create(): FriendsJoinedTopicsFragment {
            return FriendsJoinedTopicsFragment()
        }
    }

    private fun refreshAdapter() {
        // Skips the redraw when the list view is gone, for example when a response arrives after
        // the views were cleared, while dataHelper still keeps the data.
        if (recyclerView != null) {
            adapter?.refresh()
        }
    }
}
