/*
 * Shows the user's parlors by fetching three sources in parallel (the first 20 parlors, the user's
 * parlor statics and the user's room sessions) and zipping them into one result. Each source keeps
 * its own success flag and turns an error into null, so one failed request does not stop the zip,
 * and applyResultData copies only the parts that arrived into the shared ParlorsResponse. The load
 * counts as fully refreshed only when all three succeed; until then, showing, resuming or
 * reattaching the view schedules another refresh after 300 ms.
 */
package com.dorveria.handshake.feature.me.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorveria.handshake.R
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.ZipData3 as Triple
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.maskedball.controller.helper.MaskedBallHelper
import com.dorveria.handshake.feature.maskedball.model.chat.WebUrlBuilder
import com.dorveria.handshake.feature.maskedball.model.event.ApplicationLiteInfo
import com.dorveria.handshake.feature.maskedball.model.event.ConversationRef
import com.dorveria.handshake.feature.maskedball.model.event.OptionalPairEvent
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag
import com.dorveria.handshake.feature.me.view.helper.StartParlorHelper
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.profile.event.RefreshEvent
import com.dorveria.handshake.me.adapter.ParlorAdapter
import com.dorveria.handshake.api.response.parlor.ParlorsResponse
import com.dorveria.handshake.parlor.request.ParlorEventParams
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.ParlorApi
import com.dorveria.handshake.model4.ParlorInfo
import com.dorveria.handshake.model4.ParlorStatics
import com.dorveria.handshake.model4.RoomSessionInfo
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.lang.reflect.Type
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * 我的客厅列表
 */
class MyParlorsListFragment : FDSwipeRefreshListFragment<ParlorAdapter>(), BackPressHandler {

    companion object {
        fun create(): MyParlorsListFragment {
            return MyParlorsListFragment()
        }
    }

    /**
     * Holds the parlor list, statics and sessions for this screen; it starts as a restored or
     * fresh ParlorsResponse in onReadArguments, is filled field by field by applyResultData, and
     * is null after onReset, when every dataHelper?. write is skipped.
     */
    private var dataHelper: ParlorsResponse? = null
    private var emptyLayout: ConstraintLayout? = null
    private var headerButton: TextView? = null
    private var createButton: TextView? = null

    /**
     * Success flags for the three requests in loadData: parlorsLoaded for the parlor list,
     * scheduleLoaded for the statics and userLoaded for the sessions; each is set on a value and
     * cleared on an error, and applyResultData reads them to choose which fields to copy.
     */
    private var parlorsLoaded = false
    private var userLoaded  = false
    private var scheduleLoaded  = false

    private fun bindEventListeners() {
        // Each subscription is tied to the lifecycle; application events are handled only when
        // their pageId equals this fragment's hash id, so events meant for other pages are
        // dropped.
        addSubscription(
            bindToLifecycle(RxBus.observe(ApplicationLiteInfo::class.java))
                .filter { getHashId() == it.pageId }
                .subscribe({
                    MaskedBallHelper.loadApplication(
                        this,
                        it.applicationLiteId,
                        it.detail,
                        "my_parlors_list"
                    )
                }, IgnoreThrowableAction())
        )
        // Parlor and refresh events refetch all three sources, while the conversation and pair
        // events below only redraw the adapter with the data already held.
        addSubscription(
            bindToLifecycle(RxBus.observe(ParlorEventParams::class.java))
                .subscribe({
                    refreshData()
                }, IgnoreThrowableAction())
        )
        addSubscription(
            bindToLifecycle(RxBus.observe(RefreshEvent::class.java))
                .subscribe({
                    refreshData()
                }, IgnoreThrowableAction())
        )
        addSubscription(
            bindToLifecycle(RxBus.observe(ConversationRef::class.java))
                .subscribe({
                    adapter.refresh()
                }, IgnoreThrowableAction())
        )
        addSubscription(
            bindToLifecycle(RxBus.observe(OptionalPairEvent::class.java))
                .subscribe({
                    adapter.refresh()
                }, IgnoreThrowableAction())
        )
        addSubscription(
            bindToLifecycle(RxBus.observe(PairWithFlag::class.java))
                .subscribe({
                    adapter.refresh()
                }, IgnoreThrowableAction())
        )
    }

    /**
     * Requests page 0 with 20 items on the io scheduler and drops null entries; a null response
     * stays null through the safe calls.
     */
    private fun setupPlaceholderClicks(): Observable<List<ParlorInfo>> =
        RetrofitClient.getInstance().create(ParlorApi::class.java)
            .getMyParlors(null, 0, 20)
            .subscribeOn(Schedulers.io())
            .map { it?.filterNotNull()?.toMutableList() }


    private fun onPostSetup(): ParlorsResponse = ParlorsResponse()


    private fun applyResultData(it: Triple<List<ParlorInfo>, ParlorStatics, List<RoomSessionInfo>>) {
        // Example: if the statics request fails and the other two succeed, this is false, the
        // parlor list and sessions are still copied and the empty state updates, but no page type
        // is reported and reloadParlors will schedule another refresh.
        isRefreshDataSuccessfully = userLoaded && scheduleLoaded && parlorsLoaded

        // Fields whose source failed keep their previous values, so older data survives a partial
        // failure.
        if (parlorsLoaded) dataHelper?.parlorsList = it.first
        if (scheduleLoaded) dataHelper?.parlorsStatics = it.second
        if (userLoaded)  dataHelper?.myParlorsTopic = it.third
        if (parlorsLoaded || userLoaded || scheduleLoaded) {
            updateEmptyState()
        }
        if (isRefreshDataSuccessfully) {
            updateEmptyMessage(it)
        }
    }

    /**
     * 上报页面类型（有无客厅记录）
     */
    private fun updateEmptyMessage(it: Triple<List<ParlorInfo>, ParlorStatics, List<RoomSessionInfo>>) {
        val parlorsList = it.first
        // A null list and an empty list both count as having no parlor records.
        val message = if (parlorsList.isNullOrEmpty()) "暂无客厅记录" else "有客厅记录"
        tracker.pageType = message
        tracker.track()
    }

    override fun loadData() {
        // The three requests run on the io scheduler in parallel and the zip combines one item
        // from each; scheduleLoaded and userLoaded are set before observeOn, so those writes
        // happen on the io thread, while parlorsLoaded is set after it on the main thread.
        // stopLoading runs through doOnTerminate whether the zip completes or errors.
        addSubscription(
            bindToLifecycle(Observable.zip(
                setupPlaceholderClicks().observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { parlorsLoaded = true }
                    .doOnError { parlorsLoaded = false }
                    .onErrorReturn { null },
                fetchUserProfile()
                    .doOnNext { scheduleLoaded = true }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError { scheduleLoaded = false }
                    .onErrorReturn { null },
                onLoadingChanged()
                    .doOnNext { userLoaded = true }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError { userLoaded = false }
                    .onErrorReturn { null },
            ) { parlorsList, parlorStatics, parlorSessions ->
                Triple(parlorsList, parlorStatics, parlorSessions)
            }).doOnTerminate { stopLoading() }
                .subscribe({
                    // Receives the zipped Triple; any member is null when its request failed.
                    applyResultData(it)
                }, HttpErrorToastHandler(this))
        )
    }

    /**
     * Delay before an automatic reload, as the other tab lists wait before their first fetch.
     */
    private fun getAutoRefreshInterval(): Long = 300

    /**
     * Fetches the user's room sessions; its outcome drives userLoaded.
     */
    private fun onLoadingChanged(): Observable<List<RoomSessionInfo>> =
        RetrofitClient.getInstance().create(ParlorApi::class.java)
            .getMyParlorTopics(null)
            .subscribeOn(Schedulers.io())

    /**
     * Fetches the user's parlor statics; its outcome drives scheduleLoaded.
     */
    private fun fetchUserProfile(): Observable<ParlorStatics> =
        RetrofitClient.getInstance().create(ParlorApi::class.java)
            .getUserParlorStatics(null)
            .subscribeOn(Schedulers.io())

    /**
     * Gson needs this anonymous TypeToken subclass to keep the ParlorsResponse type for fromJson.
     */
    private fun getHelperType(): Type =
        object : TypeToken<ParlorsResponse>() {}.type

    override fun getLayoutId(): Int = R.layout.fragment_my_parlors_list

    override fun onInitSubscriptions() {
        // Bus listeners are added only after the base class has set up its own subscriptions.
        super.onInitSubscriptions()
        bindEventListeners()
    }

    override fun onShow() {
        super.onShow()
        // onShow, onResume and onViewAttachedToWindow all call reloadParlors, which decides on its
        // own whether a reload is due.
        reloadParlors()
    }

    override fun onBackPressed(): Boolean {
        // Consumes every back press by popping one back-stack entry, so the press never reaches
        // anything else.
        popBackStackCount(1)
        return true
    }

    private fun updateEmptyState() {
        val children = dataHelper?.parlorsList
        // The empty layout shows only for a loaded list of zero parlors; a null list, as before
        // any successful load, hides it and shows the create button. The adapter is redrawn either
        // way.
        if (children != null && children.size == 0) {
            emptyLayout?.visibility = View.VISIBLE
            createButton?.visibility = View.GONE
        } else {
            emptyLayout?.visibility = View.GONE
            createButton?.visibility = View.VISIBLE
        }
        adapter.refresh()
    }

    override fun onResume() {
        super.onResume()
        reloadParlors()
    }

    /**
     * 重新加载客厅列表
     */
    private fun reloadParlors() {
        if (isResumed) {
            if (isVisible) {
                // Reloads only when resumed, visible and the last load was not fully successful,
                // with null also counting as unsuccessful; for example, after a load where one
                // request failed, the next onResume waits 300 ms and then calls refreshData.
                if (isRefreshDataSuccessfully != true) {
                    addSubscription(
                        bindToLifecycle(Observable.timer(getAutoRefreshInterval(), TimeUnit.MILLISECONDS))
                            .subscribe({
                                refreshData()
                            }, IgnoreThrowableAction())
                    )
                }
            }
        }
    }

    override fun onViewAttachedToWindow(view: View?) {
        super.onViewAttachedToWindow(view)
        reloadParlors()
    }

    override fun clearViews() {
        super.clearViews()
        // View references are dropped together with the base class's views.
        emptyLayout = null
        headerButton = null
        createButton= null
    }

    override fun onReset() {
        super.onReset()
        // Clears and releases the data; result writes that arrive afterwards are skipped by the
        // safe calls.
        dataHelper?.clear()
        dataHelper = null
    }

    override fun onLoadMore() {
        // No further pages are fetched: a load-more gesture only stops the spinner, and only the
        // 20-item first page is ever requested.
        stopLoading()
    }

    private fun reportElementClick(text: String) {
        val params = HashMap<String, Any?>()
        params["element_content"] = text
        SensorsTracker.trackClick(tracker, params)
    }

    override fun onRefresh() {
        // Pull-to-refresh runs the same three-source load.
        loadData()
    }

    override fun createAdapter(): ParlorAdapter {
        // The adapter receives the dataHelper object itself with this page's hash id;
        // applyResultData changes fields of that object rather than replacing it.
        return ParlorAdapter(dataHelper, getHashId())
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        emptyLayout = findView(R.id.cl_empty) as ConstraintLayout?
        headerButton = findView(R.id.tv_header_button) as TextView?
        createButton = findView(R.id.tv_create) as TextView?
        createButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View?) {
                val data = dataHelper
                if (data != null) {
                    // A list of exactly 10 parlors blocks creation with a limit toast; with 9 the
                    // browser page for a new parlor opens, and with a null dataHelper or null list
                    // creation proceeds without the check.
                    if (data.parlorsList != null && data.parlorsList!!.size == 10) {
                        showShortToast("每人最多有10个客厅，先删除一个旧的才能建一个新的。")
                        return
                    }
                }
                reportElementClick("新建客厅")
                BrowserFragment.newInstance(WebUrlBuilder.buildParlorUrl()).postShowEvent()
            }
        })
        // The header button repeats the create button's limit check, click report and browser
        // launch.
        headerButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View?) {
                val data = dataHelper
                if (data != null) {
                    if (data.parlorsList != null && data.parlorsList!!.size == 10) {
                        showShortToast("每人最多有10个客厅，先删除一个旧的才能建一个新的。")
                        return
                    }
                }
                reportElementClick("新建客厅")
                BrowserFragment.newInstance(WebUrlBuilder.buildParlorUrl()).postShowEvent()
            }
        })
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        val gson = Gson()
        // Saves dataHelper as JSON under the data-helper key; Gson writes a null dataHelper as the
        // text null.
        val json = gson.toJson(dataHelper)
        outState.putString("data-helper", json)
    }

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)
        setRefreshMode("refresh")
        // Without arguments a fresh ParlorsResponse is used; with arguments, a missing data-helper
        // key makes Gson return null and malformed JSON is caught, so both cases also fall back to
        // a fresh object.
        dataHelper = if (arguments == null) {
            onPostSetup()
        } else {
            val gson = Gson()
            var restored: ParlorsResponse? = null
            try {
                restored = gson.fromJson(
                    arguments.getString("data-helper"),
                    getHelperType()
                )
            } catch (e: JsonSyntaxException) {
            }
            restored ?: onPostSetup()
        }
        tracker.pageName = "我的客厅列表"
        // A new StartParlorHelper is added as a lifecycle observer every time arguments are read.
        lifecycle.addObserver(StartParlorHelper())
    }
}
