/*
 * Shows a pull-to-refresh list of help items fetched over the network. onReadArguments either
 * builds an empty DataListHelper or rebuilds it, along with mode and the loaded flag, from the
 * keys that onSaveState writes. The adapter reads from that same helper. On resume, while the
 * fragment is visible and nothing has loaded yet, a zero-delay timer calls refreshData. loadData
 * starts the request on the io scheduler, puts the response items into the helper and tells the
 * adapter to redraw.
 */
package com.dorveria.handshake.feature.me.view.fragment

import android.os.Bundle
import com.dorveria.handshake.R
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.app.me.data.HelpItem
import com.dorveria.handshake.app.me.data.HelpItemsResponse
import com.dorveria.handshake.app.me.data.api.HelpApi
import com.dorveria.handshake.app.me.ui.adapter.HelpItemAdapter
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.helper.data.DataHelper as DataListHelper
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.mentorboardv1.Mentorboardv1NetManager
import rx.Observable
import rx.schedulers.Schedulers
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

class UseHelpFragment :
    FDSwipeRefreshListFragment<HelpItemAdapter>() {
    /**
     * Set to true as soon as a load subscribes and back to false on error, so scheduleInitialLoad
     * does not trigger again after a started or finished load, but does after a failure; it is
     * kept in saved state.
     */
    private var dataLoaded = false
    /**
     * Shared with the adapter built in createAdapter; onReadArguments assigns it in both of its
     * branches.
     */
    private var dataHelper: DataListHelper<HelpItem>? = null

    override fun onReset() {
        super.onReset()
        dataHelper?.clear()
    }

    private fun notifyAdapterChanged() {
        // takeIf is used only for its side effect: the adapter is notified only when recyclerView
        // is non-null, since the predicate always returns true.
        recyclerView?.takeIf {
            recyclerAdapter?.notifyDataSetChanged()
            true
        }
    }

    private fun createDataHelper(): DataListHelper<HelpItem> {
        return DataListHelper()
    }

    private fun requestHelpItems(): Observable<HelpItemsResponse> {
        return Mentorboardv1NetManager.getClient()
            .create(HelpApi::class.java)
            .getHelpItems()
            .subscribeOn(Schedulers.io())
    }

    /**
     * Gives Gson the full generic type so it can rebuild DataListHelper<HelpItem>; a plain class
     * literal would lose the HelpItem type argument through erasure.
     */
    private fun getHelpItemType(): Type {
        return object : TypeToken<DataListHelper<HelpItem>?>() {}.type
    }

    private fun loadHelpItems() {
        addSubscription(
            bindToLifecycle(requestHelpItems())
                .doOnSubscribe {
                    dataLoaded = true
                    refreshing = true
                }.doOnError {
                    dataLoaded = false
                    refreshing = false
                }.doOnTerminate { stopRefreshing() }
                .subscribe({ response ->
                    dataHelper?.let { dataHelper ->
                        dataHelper.setData(response?.items?.toMutableList())
                    }
                    notifyAdapterChanged()
                }, ErrorHandler2(this))
        )
    }

    private fun scheduleInitialLoad() {
        if (!dataLoaded) {
            addSubscription(
                bindToLifecycle(
                    Observable.timer(0, TimeUnit.MILLISECONDS)
                ).subscribe({ refreshData() }, ErrorAction())
            )
        }
    }

    override fun onResume() {
        super.onResume()
        if (isVisible) {
            scheduleInitialLoad()
        }
    }

    override fun loadData() {
        loadHelpItems()
    }

    override fun createAdapter(): HelpItemAdapter {
        return HelpItemAdapter(dataHelper)
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        outState.putString("mode", mode)
        outState.putBoolean("refresh-data-successfully-for-last-time", dataLoaded)
        // The helper is saved as JSON so onReadArguments can rebuild it with getHelpItemType;
        // these key strings must match the ones read there.
        outState.putString("data-helper", Gson().toJson(dataHelper))
    }

    override fun onReadArguments(bundle: Bundle?) {
        super.onReadArguments(bundle)
        // A null bundle means a fresh start: refresh mode, nothing loaded and an empty helper.
        if (bundle == null) {
            mode = "refresh"
            dataLoaded = false
            dataHelper = createDataHelper()
        } else {
            val gson = Gson()
            mode = bundle.getString("mode", "refresh")
            dataLoaded =
                bundle.getBoolean("refresh-data-successfully-for-last-time", false)
            try {
                dataHelper = gson.fromJson(
                    bundle.getString("data-helper"),
                    getHelpItemType()
                )
            } catch (e: JsonSyntaxException) {
            } finally {
                // Covers a parse error swallowed above and a missing string, for which Gson's
                // fromJson returns null, so dataHelper is never left null.
                if (dataHelper == null) {
                    dataHelper = createDataHelper()
                }
            }
        }

        tracker.pageName = "使用帮助"
        tracker.track()
    }

    override fun onInitViews(bundle: Bundle?) {
        super.onInitViews(bundle)
        setTitle("使用帮助")
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_refresh_list
    }

    companion object {

        fun newInstance(): UseHelpFragment {
            return UseHelpFragment()
        }
    }
}
