/*
 * Shows a list of "ended" applications fetched from MaskedBallApi, 300 per page, and turns a tap
 * into a selection request for the page that opened it. The factory stores a source page id in the
 * arguments. restoreState reads it back, and subscribeEvents later forwards it in the request.
 * Only ApplicationChosenEvents tagged with this fragment's hashKey are handled.
 */
package com.dorveria.handshake.feature.square.view.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.api.ApiManager
import com.dorveria.handshake.model4.RoomSessionInfo as ApplicationLite
import com.dorveria.handshake.api.service.MaskedBallApi
import com.dorveria.handshake.app.publish.model.ApplicationSelection
import com.dorveria.handshake.publish.event.AssociateApplicationModel as ApplicationSelectRequest
import com.dorveria.handshake.friend.switchmap.AssociateApplicationAdapter as ApplicationListAdapter
import com.dorveria.handshake.common.helper.data.DataHelper
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.adapter.BaseDataAdapter as BaseListAdapter
import com.dorveria.handshake.common.list.pager.PagerHelper
import com.dorveria.handshake.common.view.fragment.SingleDataListFragment
import com.dorveria.handshake.feature.maskedball.model.event.ApplicationChosenEvent
import com.dorveria.handshake.feature.square.view.viewholder.AssociateApplicationViewHolder
import rx.Observable
import rx.schedulers.Schedulers
import java.lang.reflect.Type

class AssociateApplicationListFragment :
    SingleDataListFragment<ApplicationLite, AssociateApplicationViewHolder>() {

    /**
     * Stays null if there are no arguments. It is passed unchanged in every
     * ApplicationSelectRequest.
     */
    private var sourcePageId: Int? = null

    object AssociateApplicationListFragmentFactory {
        fun newInstance(sourcePageId: Int): AssociateApplicationListFragment {
            return AssociateApplicationListFragment().apply {
                arguments = Bundle().apply {
                    // The key must match the one read in restoreState.
                    putInt("source_page_id", sourcePageId)
                }
            }
        }
    }

    companion object {
        /**
         * Gives Java callers a static field for the factory object.
         */
        @JvmField
        val FACTORY = AssociateApplicationListFragmentFactory
    }

    override fun initViews(bundle: Bundle) {
        super.initViews(bundle)
        // If there is no title view, the size and typeface restyling is skipped.
        titleView?.let {
            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            it.setTypeface(null, Typeface.NORMAL)
        }
        setTitleText("选择您要发帖的聚会")
        setBackgroundColorRes(R.color.color_ffffffff)
        setDividerColorRes(R.color.color_ffffffff)
    }

    override fun getDataHelperType(): Type {
        // The anonymous subclass keeps the generic argument ApplicationLite at runtime, which a
        // plain class literal would erase.
        return object : TypeToken<DataHelper<ApplicationLite>>() {}.type
    }

    override fun getPagerHelperType(): Type {
        return object : TypeToken<PagerHelper<ApplicationLite>>() {}.type
    }

    override fun restoreState(bundle: Bundle) {
        super.restoreState(bundle)
        arguments?.let {
            // If the arguments exist but lack the key, getInt yields 0 rather than null.
            sourcePageId = it.getInt("source_page_id")
        }
        loadDelayed()
    }

    override fun createAdapter(): BaseListAdapter<ApplicationLite, AssociateApplicationViewHolder> {
        return ApplicationListAdapter(hashKey, dataHelper, screenHelper)
    }

    override fun requestPage(
        any1: Int?,
        any2: Int?,
        page: Int?,
        pageSize: Int?
    ): Observable<List<ApplicationLite>> {
        // The first filter is null and the status is fixed to "ended". The page number and size
        // come from the pager.
        return ApiManager.getInstance()
            .getService(MaskedBallApi::class.java)
            .getApplications(null, "ended", page, pageSize)
            .subscribeOn(Schedulers.io())
    }

    override fun getPageSize(): Int {
        return 300
    }

    override fun subscribeEvents() {
        super.subscribeEvents()
        // bindLifecycle ends the subscription with the fragment's lifecycle. The hashKey filter
        // drops events raised by other instances.
        bindSubscription(bindLifecycle(EventBus.observe(ApplicationChosenEvent::class.java))
            .filter { hashKey == it.pageHashKey() }
            .subscribe({ event ->
                event.applicationTitle()
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { content ->
                        EventBus.post(ApplicationSelectRequest(sourcePageId, ApplicationSelection(event.applicationId(), content)))
                    }
                reloadData()
            }, ErrorAction())
        )
    }

    /**
     * Deliberately empty, so a retry from the empty state does nothing.
     */
    override fun onNoDataRetry() {

    }

    override fun getLayoutId(): Int {
        return R.layout.single_data_list_fragment
    }

    override fun getRecyclerViewId(): Int {
        return R.id.list_recycler_view
    }

    private fun loadDelayed() {
        // Sets the page title and refreshes the screen info. It does not fetch data itself.
        screenHelper.setPageTitle("选择聚会")
        screenHelper.updateScreenInfo()
    }
}
