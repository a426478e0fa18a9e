/*
 * Shows the user's own party applications in a swipe-refresh list. A refresh zips three requests:
 * waiting applications, the first page of ended applications, and a count of user records.
 * Whichever of them succeeded is stored into a DoingPartyData that is handed to MyPartyAdapter.
 * Load more fetches further ended pages through a PagedState, and both helpers are saved to and
 * restored from the state Bundle as Gson JSON. RxBus events re-run a refresh, redraw the adapter,
 * open a tapped application or delete one. An automatic refresh is scheduled when the page is
 * shown, resumed or attached while no refresh has fully succeeded yet.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.moment.model.MomentIdRequest
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.common.model.ZipData3 as Triple
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.common.text.PagedState
import com.dorveria.handshake.feature.maskedball.controller.helper.MaskedBallHelper
import com.dorveria.handshake.feature.maskedball.model.datahelper.DoingPartyData
import com.dorveria.handshake.feature.maskedball.model.event.ApplicationChosenEvent
import com.dorveria.handshake.feature.maskedball.model.event.BooleanStateEvent
import com.dorveria.handshake.feature.maskedball.model.event.ConversationRef
import com.dorveria.handshake.feature.maskedball.model.event.DeletePartyEvent
import com.dorveria.handshake.feature.maskedball.model.event.OptionalPairEvent
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag
import com.dorveria.handshake.feature.maskedball.view.adapter.MyPartyAdapter
import com.dorveria.handshake.feature.moment.database.realm.conference.MomentRecordUtils
import com.dorveria.handshake.feature.visitor.ListenRoomHelper
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.ApplicationApi
import com.dorveria.handshake.model4.IdsRequest
import com.dorveria.handshake.model4.RoomSessionInfo
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Func3
import rx.schedulers.Schedulers

class MaskedBallFragment : FDSwipeRefreshListFragment<MyPartyAdapter>() {
//<editor-fold desc="<初始化与live cycle相关的方法>">

    private var refreshedSuccessfully: Boolean = false

    /**
     * Holds the waiting list, the ended list and the record count. The same instance is passed to
     * MyPartyAdapter in createAdapter, and a zipped refresh only overwrites the parts that loaded.
     */
    private var dataHelper: DoingPartyData? = null

    /**
     * Paging state of the ended list: refresh restarts it with updatePage(true, ...), and load
     * more advances it with updatePage(false, ...) and supplies the next offset and page size.
     */
    private var pagerHelper: PagedState<RoomSessionInfo>? = null

    /**
     * Success flags of the three refresh sources, set true on a result and false on an error. The
     * zip handler copies a part of the result only when its flag is true, because a failed source
     * arrives as null.
     */
    private var keyLoad1 = false
    private var keyLoad2 = false
    private var keyLoad3 = false

    private var emptyView2: ConstraintLayout?=null

    // errors of the three refresh requests, shown once all of them have finished
    private val mErrors = ArrayList<Throwable>()

    /**
     * Each source turns its own error into a null item, so zip still emits once when some requests
     * fail. Without onErrorReturn one failure would end the whole zip and the successful parts
     * would be lost. Clearing mErrors first keeps an earlier refresh's errors from being toasted
     * again.
     */
    private fun refreshData3() {
        mErrors.clear()
        addSubscription(bindToLifecycle(
            Observable.zip(
                //1.fetchWaitingList
                fetchWaitingList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        keyLoad1 = true
                    }
                    .doOnError { throwable ->
                    keyLoad1 = false
                    mErrors.add(throwable)
                }
                    .onErrorReturn { null },

                //2.fetchPage
                fetchPage(0, 20)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        keyLoad2 = true
                        // A refresh always passes true, so paging restarts at the first page. An
                        // empty or null first page leaves only pull-to-refresh enabled; otherwise
                        // load more is allowed too.
                        pagerHelper?.updatePage(true, it)
                        setRefreshMode(if (it.isNullOrEmpty()) "refresh" else "both")

                    }
                    .doOnError { throwable ->
                        keyLoad2 = false
                        mErrors.add(throwable)
                    }
                    .onErrorReturn { null },

                //3.countRecords
                MomentRecordUtils.countUserRecords()
                .subscribeOn(Schedulers.io())
                .doOnNext {
                    keyLoad3 = true
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { throwable ->
                    keyLoad3 = false
                    mErrors.add(throwable)
                }
                .onErrorReturn { null },
                Func3<List<RoomSessionInfo>, List<RoomSessionInfo>, Int, Triple<List<RoomSessionInfo>,List<RoomSessionInfo>,Int>> { t1, t2, t3 ->
                    Triple(t1, t2, t3)
                }

            ))
            .doAfterTerminate(Action0 { stopLoading() })
            .subscribe({
                run {
                    // More is offered only when all three succeeded. Example: the waiting list
                    // fails while the page and count load, so this is false and setHasMore(false).
                    // The page and count are still stored below, and the next onShow, onResume or
                    // attach schedules another refresh.
                    refreshedSuccessfully = keyLoad1&& keyLoad2 && keyLoad3
                    setHasMore(refreshedSuccessfully)
                    if (keyLoad1){
                        dataHelper?.apply {
                            doingPartyList=it.data1
                        }
                    }
                    if (keyLoad2){
                        dataHelper?.apply {
                            dataList=it.data2?.toMutableList()
                        }
                    }
                    if (keyLoad3){
                        dataHelper?.apply {
                            index=it.data3
                        }
                    }
                    // Redraws the adapter if at least one part was stored.
                    if (keyLoad1 || keyLoad2 ||keyLoad3){
                        hideLoadingIndicator()
                    }
                    updateEmptyView()
                    // Errors are toasted one at a time in the order the sources failed, after the
                    // data has been applied, and the list is emptied as they go.
                    if (mErrors.isNotEmpty()){
                        val errorHandler = HttpErrorToastHandler(this@MaskedBallFragment)
                        while (mErrors.size>0){
                            errorHandler.call(mErrors.removeAt(0))
                        }
                    }

                }
            }
                ,IgnoreThrowableAction())

        )
    }
    private fun updateEmptyView() {
        // The empty view shows only when both lists exist and are empty. If either list is null,
        // for example never loaded, its size comparison is false and the view is hidden.
        if(dataHelper?.doingPartyList?.size==0 &&
            dataHelper?.dataList?.size==0){
            emptyView2?.visibility = View.VISIBLE
        } else{
            emptyView2?.visibility = View.GONE
        }
    }

    /**
     * Asks the adapter to refresh its rows from dataHelper, and does nothing until recyclerView
     * exists.
     */
    private fun hideLoadingIndicator() {
        if (recyclerView!=null){
            val viewAdapter = adapter as MyPartyAdapter?
            viewAdapter?.refresh()
        }

    }

    //<editor-fold desc="<数据获取>">
    private fun fetchWaitingList(): Observable<List<RoomSessionInfo>>{
        // Builds the service on each call and asks for applications filtered by the "waiting"
        // state on the io scheduler; callers switch to the main thread themselves.
        return RetrofitClient.getInstance().create(ApplicationApi::class.java)
            .getFilteredApplications(null, "waiting", null)
            .subscribeOn(Schedulers.io())
    }

    private fun createDataHelper(): DoingPartyData {
        return DoingPartyData()
    }
    /**
     * Gson needs this Type to rebuild the helper from the JSON saved in onSaveState.
     */
    private fun getDataHelperType(): Type {
            return object : TypeToken<DoingPartyData>() {}.type
    }

    /**
     * The anonymous TypeToken subclass keeps the RoomSessionInfo type argument that erasure would
     * drop, so Gson restores the elements with their proper type.
     */
    private fun getPagerHelperType(): Type {
        return object : TypeToken<PagedState<RoomSessionInfo>>() {}.type
    }
    override fun onInitSubscriptions() {
        super.onInitSubscriptions()

        //1.PairWithFlag
        addSubscription(
            bindToLifecycle(RxBus.observe(PairWithFlag::class.java))
                .subscribe({
                    refreshData()
                }, IgnoreThrowableAction())
        )

        //2.ApplicationChosenEvent: a tapped row of this page

        addSubscription(
            bindToLifecycle(RxBus.observe(ApplicationChosenEvent::class.java))
                .filter { it.eventFilter == hashId }
                .subscribe({
                    // Only events whose eventFilter equals this fragment's hashId get here, the
                    // same hashId given to MyPartyAdapter, so events meant for another page are
                    // ignored.
                    MaskedBallHelper.loadApplication(
                        this, it.applicationId, it.chatId, "mychat_more"
                    )
                }, IgnoreThrowableAction())
        )

        //3.ConversationRef
        addSubscription(
            bindToLifecycle(RxBus.observe(ConversationRef::class.java))
                .subscribe({
                    hideLoadingIndicator()
                }, IgnoreThrowableAction())
        )

        //4.OptionalPairEvent
        addSubscription(
            bindToLifecycle(RxBus.observe(OptionalPairEvent::class.java))
                .subscribe({
                    hideLoadingIndicator()
                }, IgnoreThrowableAction())
        )

        //5.DeletePartyEvent
        addSubscription(
            bindToLifecycle(RxBus.observe(DeletePartyEvent::class.java))
                .filter { it.pageId == hashId }
                .subscribe({
                    // Only events for this page's hashId arrive; one without an applicationId is
                    // dropped by returning from the lambda.
                    sendDeleteRequest(it.applicationId ?: return@subscribe)
                }, IgnoreThrowableAction())
        )

        //6.BooleanStateEvent
        addSubscription(
            bindToLifecycle(RxBus.observe(BooleanStateEvent::class.java))
                .subscribe({
                    hideLoadingIndicator()
                }, IgnoreThrowableAction())
        )

        //7.MomentIdRequest

        addSubscription(
            bindToLifecycle(RxBus.observe(MomentIdRequest::class.java))
                .subscribe({
                    // Runs the zipped refresh at once through onRefresh, without the visibility
                    // check and timer of refreshIfVisible.
                    onRefresh()
                }, IgnoreThrowableAction())
        )

    }

    //</editor-fold>

    override fun onShow() {
        super.onShow()

        // Like onResume and onViewAttachedToWindow, this only asks refreshIfVisible, whose checks
        // decide whether a load really starts.
        refreshIfVisible()

    }

    override fun onResume() {
        super.onResume()

        refreshIfVisible()
    }

    override fun onViewAttachedToWindow(v: View?) {
        super.onViewAttachedToWindow(v)

        refreshIfVisible()
    }


    private fun refreshIfVisible() {
        // Loads only while the fragment is resumed and visible and the last refresh did not fully
        // succeed. Once all three sources have loaded, showing the page again does not reload it.
        // The reload waits for a timer of styleId milliseconds.
        if(isResumed && isVisible && !refreshedSuccessfully){
            addSubscription(
                bindToLifecycle(Observable.timer(styleId.toLong(), TimeUnit.MILLISECONDS)).subscribe({
                    refreshData()
                }, IgnoreThrowableAction())
            )
        }


    }
//</editor-fold>

//<editor-fold desc="<事件处理>">

    override fun onLoadMore() {

        // The offset comes from the pager and the current ended list. If pagerHelper is null, both
        // offset and page size are sent as null.
        val index = pagerHelper?.itemCount(false, dataHelper?.dataList)
        val pageCount = pagerHelper?.pageCount
        addSubscription(bindToLifecycle(fetchPage(index, pageCount).observeOn(AndroidSchedulers.mainThread()))
            .doOnNext { pagerHelper?.updatePage(false, it) }
            .doAfterTerminate(Action0 { stopLoading() })
            .subscribe({
                // A null or empty page ends with a no-more toast. Otherwise the rows are appended,
                // and the adapter redraws only when appendData returns true.
                if (it.isNullOrEmpty()) {
                    showShortToast("没有更多了")
                }else{
                    if (dataHelper?.appendData(it)==true) hideLoadingIndicator()
                }
            }, HttpErrorToastHandler(this@MaskedBallFragment))
        )


    }

    override fun onRefresh() {
        refreshData3()

    }

    private fun sendDeleteRequest(applicationId:String) {
        // The delete endpoint takes an IdsRequest holding a list, so the single id is wrapped in
        // one.
        val ids = ArrayList<String>().apply { add(applicationId) }
        val newRequest= IdsRequest().apply {
            this.setIds(ids)
        }
        addSubscription(
            bindToLifecycle(
                RetrofitClient.getInstance().create(
                    ApplicationApi::class.java
                )
                    .deleteApplications(null, newRequest)
                    .subscribeOn(Schedulers.io())
            )

                .subscribe({
                    // The local row is removed only when the reply says ok; a false or null reply
                    // leaves the list as it is, and request errors are toasted.
                    if (it?.ok==true){
                        removeItemById(applicationId)
                        hideLoadingIndicator()
                        updatePlaceholders()
                    }
                }, HttpErrorToastHandler(this))
        )

    }

    private fun removeItemById(s: String) {
        dataHelper?.dataList?.forEachIndexed { index, item ->
            if (item?.id == s) {
                dataHelper?.dataList?.removeAt(index)
                // Because forEachIndexed is inline, this return leaves removeItemById itself. Only
                // the first row with that id is removed, and the loop never goes on over the list
                // it just changed.
                return
            }

        }
    }

    /**
     * Requests ended applications starting at index with pageCount items; refresh passes 0 and 20,
     * load more passes values from pagerHelper.
     */
    private fun fetchPage(index: Int?, pageCount: Int?): Observable<List<RoomSessionInfo>>{
        return RetrofitClient.getInstance().create(ApplicationApi::class.java)
            .getEndedApplications(null, null,null, index, pageCount)
            .subscribeOn(Schedulers.io())
    }

//</editor-fold>

//<editor-fold desc="<初始化相关的方法>">
    override fun getLayoutId() = R.layout.fragment_masked_ball

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)

        // A fresh start builds empty helpers with pull-to-refresh only, while a restore reads the
        // keys written by onSaveState.
        if (savedInstanceState == null) {
            setRefreshMode("refresh")
            refreshedSuccessfully = false
            dataHelper = createDataHelper()
            pagerHelper = PagedState()
        } else {
            val gson = Gson()
            setRefreshMode(savedInstanceState.getString("mode", "refresh"))
            refreshedSuccessfully =
                savedInstanceState.getBoolean("refresh-data-successfully-for-last-time", false)
            try {
                // A missing string makes fromJson return null, and malformed JSON is caught. In
                // both cases finally puts in a new empty helper.
                dataHelper = gson.fromJson(savedInstanceState.getString("data-helper"), getDataHelperType())
            } catch (ignored: JsonSyntaxException) {
            } finally {
                if (dataHelper == null) {
                    dataHelper = createDataHelper()
                }
            }
            try {
                pagerHelper = gson.fromJson(savedInstanceState.getString("pager-helper"), getPagerHelperType())
            } catch (ignored: JsonSyntaxException) {
            } finally {
                if (pagerHelper == null) {
                    pagerHelper = PagedState()
                }
            }
        }
        // Sends a page-view tracking event with this page's name each time arguments are read.
        val properties = SensorsEventParams()
        properties.pageName = "我的局"
        properties.track()

        //开始监听房间操作
        lifecycle.addObserver(ListenRoomHelper("mychat_more"))
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)

        // If the layout has no emptyView this stays null, and updateEmptyView then changes
        // nothing.
        emptyView2=findViewById(R.id.emptyView) as ConstraintLayout?

    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        // The keys must match those read in onReadArguments. Both helpers go in as JSON, including
        // every list already loaded.
        val gson = Gson()
        outState.putString("mode", getRefreshMode())
        outState.putBoolean("refresh-data-successfully-for-last-time", refreshedSuccessfully)
        outState.putString("data-helper", gson.toJson(dataHelper))
        outState.putString("pager-helper", gson.toJson(pagerHelper))
    }

    //</editor-fold>

//<editor-fold desc="<reusable view>">

    override fun createAdapter(): MyPartyAdapter? {
        // The hashId passed here is the same value the ApplicationChosenEvent and DeletePartyEvent
        // filters compare against.
        return MyPartyAdapter(dataHelper, hashId)
    }

//</editor-fold>


    companion object {
        /**
         * Takes no arguments, because all state is built in onReadArguments.
         */
        fun create(): MaskedBallFragment {
            return MaskedBallFragment()
        }
    }

}
