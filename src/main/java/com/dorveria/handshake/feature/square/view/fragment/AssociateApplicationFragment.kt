/*
 * Lists the user's ended applications page by page and lets the user pick one. fetchPage loads
 * each page from ApplicationApi on the io scheduler. The adapter is built with this fragment's
 * hashId. A tapped row comes back over RxBus as an ApplicationLiteInfo. The subscription keeps
 * only events whose pageId matches hashId, wraps the chosen id and extra together with
 * sourcePageId into an AssociateApplicationModel, posts it, and leaves the page. sourcePageId must
 * already be read from the arguments in onReadArguments for the posted model to carry it.
 */
package com.dorveria.handshake.feature.square.view.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.text.PagedState
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.PagedListFragment
import com.dorveria.handshake.feature.maskedball.model.event.ApplicationLiteInfo
import com.dorveria.handshake.feature.square.view.viewholder.AssociateApplicationViewHolder
import com.dorveria.handshake.square.model.ApplicationAssociate
import com.dorveria.handshake.publish.event.AssociateApplicationModel
import com.dorveria.handshake.friend.switchmap.AssociateApplicationAdapter
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.ApplicationApi
import com.dorveria.handshake.model4.RoomSessionInfo
import java.lang.reflect.Type
import rx.Observable
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * 选择关联申请
 */
class AssociateApplicationFragment :
    PagedListFragment<RoomSessionInfo, AssociateApplicationViewHolder>() {

    /**
     * Holds the value given to newInstance and is copied unchanged into every
     * AssociateApplicationModel this fragment posts.
     */
    private var sourcePageId: Int? = null

    // 埋点
    private fun scheduleAutoRefresh() {
        // The page name is set before track() so the tracked event carries it.
        tracker.pageName = "选择聚会"
        tracker.track()
    }

    /**
     * The anonymous TypeToken subclass keeps the full generic argument at runtime, which a plain
     * class literal would lose to erasure.
     */
    override fun getPagerType(): Type {
        return object : TypeToken<PagedState<RoomSessionInfo?>?>() {}.type
    }

    /**
     * Built the same way as getPagerType, so the nested generic type survives erasure.
     */
    override fun getDataType(): Type {
        return object : TypeToken<ListModel<RoomSessionInfo?>?>() {}.type
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        // Only events whose pageId equals this fragment's hashId are handled; the adapter is built
        // with the same hashId.
        addSubscription(bindLifecycle(RxBus
            .observe(ApplicationLiteInfo::class.java))
            .filter { eventFilter -> hashId == eventFilter.pageId }
            .subscribe(Action1 { applicationLiteInfo ->
                val extra = applicationLiteInfo.extra
                // A null or empty extra means no selection is posted.
                if (!extra.isNullOrEmpty()) {
                    RxBus.post(
                        AssociateApplicationModel(
                            sourcePageId,
                            ApplicationAssociate(applicationLiteInfo.applicationLiteId, extra)
                        )
                    )
                }
                // This runs for every matching event, even when nothing was posted above, so
                // picking a row without extra still closes the page.
                goBack()
            }, IgnoreThrowableAction()))
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        // titleView may be null, and then the size and weight changes are skipped while the title
        // text is still set below.
        titleView?.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            setTypeface(null, Typeface.NORMAL)
        }
        setTitle("选择您要发帖的聚会")
        setToolbarBackground(R.color.black)
        setBackgroundResource(R.color.black)
    }

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)
        this.arguments?.let {
            // Bundle.getInt returns 0 when the key is absent, so a fragment created without
            // newInstance gets 0 here. sourcePageId stays null only when there are no arguments at
            // all.
            sourcePageId = it.getInt(ARG_SOURCE_PAGE_ID)
        }
        // Fires the tracking event each time arguments are read.
        scheduleAutoRefresh()
    }

    /**
     * Hands hashId to the adapter so that the events from its rows pass the pageId filter in
     * onInitSubscriptions.
     */
    override fun setupCloseButton(): BaseDataAdapter<RoomSessionInfo, AssociateApplicationViewHolder>? {
        val hashId = hashId
        val dataList = getDataHelper()
        return AssociateApplicationAdapter(hashId, dataList, tracker)
    }

    /**
     * Left empty, so no scroll listener of its own is installed.
     */
    override fun setupScrollListener() {}

    override fun fetchPage(
        page: Int?,
        pageSize: Int?,
        itemCount: Int?,
        pageCount: Int?
    ): Observable<List<RoomSessionInfo>> {
        // Only page and pageSize are sent; itemCount and pageCount are ignored. Only "ended" applications
        // are requested, on the io scheduler.
        return RetrofitClient
            .getInstance()
            .create(ApplicationApi::class.java)
            .getEndedApplications(null, "ended", page, pageSize)
            .subscribeOn(Schedulers.io())
    }

    override fun getEmptyViewId(): Int {
        return R.id.empty_view
    }

    override fun getStyleId(): Int {
        return 300
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_associate_application
    }

    companion object {

        private const val ARG_SOURCE_PAGE_ID = "source_page_id"

        @Suppress("unused")
        fun newInstance(sourcePageId: Int): AssociateApplicationFragment {
            val fragment = AssociateApplicationFragment()
            val args = Bundle()
            args.putInt(ARG_SOURCE_PAGE_ID, sourcePageId)
            fragment.arguments = args
            return fragment
        }
    }
}
