/*
 * Shows a read-only paged list of parlor owner accounts fetched from ParlorApi, with no bus
 * subscriptions or item actions. PagedListFragment drives loading through fetchPage, learns the
 * generic data and pager types from the two type tokens, and takes a pager state from
 * onLoadingChanged. The page view is tracked when arguments are read.
 */
package com.dorveria.handshake.feature.parlor.view.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.view.fragment.PagedListFragment
import com.dorveria.handshake.common.text.PagedState
import com.dorveria.handshake.feature.parlor.view.viewholder.MyPassedHandParlorOwnerItemViewHolder
import com.dorveria.handshake.feature.parlor.view.viewholder.ParlorOwnerItemViewHolder
import com.dorveria.handshake.parlor.adapter.ParlorOwnerAdapter
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.ParlorApi
import com.dorveria.handshake.model4.AdminAccount
import rx.Observable
import rx.schedulers.Schedulers
import java.lang.reflect.Type

class ParlorOwnerFragment : PagedListFragment<AdminAccount, ParlorOwnerItemViewHolder>() {

    /**
     * Gson TypeToken subclasses keep the generic arguments for getDataType and getPagerType, which
     * erasure would otherwise remove.
     */
    class ParlorOwnerDataTypeToken internal constructor() : TypeToken<ListModel<AdminAccount>>()

    class ParlorOwnerPagerTypeToken internal constructor() : TypeToken<PagedState<AdminAccount>>()

    companion object {

        fun newInstance(): ParlorOwnerFragment {
            return ParlorOwnerFragment()
        }
    }

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)
        // The page name is set before track() so the tracked event carries it.
        tracker.pageName = "全部客厅主人"
        tracker.track()
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        setTitle("客厅主人")
        setDividerVisibility(View.GONE)
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val holder = parent.getChildViewHolder(view)
                if (holder is MyPassedHandParlorOwnerItemViewHolder) {
                    val position = parent.getChildAdapterPosition(view)
                    if (position < adapter.itemCount - 1 && position == 0) {
                        outRect.top = outRect.top + resources.getDimensionPixelOffset(R.dimen.divider_height_d0_5)
                    }
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_parlor_owner
    }

    override fun createAdapter(): ParlorOwnerAdapter {
        // Unlike the passed-hand list, this adapter gets no hashId, only the data helper and
        // tracker.
        return ParlorOwnerAdapter(getDataHelper(), tracker)
    }

    override fun getPagerType(): Type {
        return ParlorOwnerPagerTypeToken().type
    }

    override fun getDataType(): Type {
        return ParlorOwnerDataTypeToken().type
    }

    /**
     * Each call builds a new PagedState, constructed with 60, for the base class.
     */
    override fun onLoadingChanged(): PagedState<AdminAccount> {
        return PagedState(60)
    }

    /**
     * startId and state are ignored; only page and limit are forwarded.
     */
    override fun fetchPage(page: Int?, limit: Int?, startId: Int?, state: Int?): Observable<List<AdminAccount>> {
        return fetchParlorOwners(page, limit)
    }

    private fun fetchParlorOwners(page: Int?, limit: Int?): Observable<List<AdminAccount>> {
        // The first three query arguments are always null, so only paging varies; subscribeOn(io)
        // runs the call off the main thread.
        return RetrofitClient
            .getInstance()
            .create(ParlorApi::class.java)
            .getAdminParlors(null,
                null,
                null,
                page,
                limit)
            .subscribeOn(Schedulers.io())
    }
}
