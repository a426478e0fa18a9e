/*
 * Shows a list of highlight moments read from the local records, keeps a count label up to date,
 * and deletes a moment after the user confirms. The list comes from
 * MomentRecordUtils.listFinishedRecords in a single fetch. The count label comes from a separate
 * listAgreedRecords query that runs on every resume and refresh. RxBus links the parts: selection
 * events carrying this fragment's hashId start the delete flow, several moment events trigger
 * onRefresh, and share-channel events with a matching pageId open the share dialog. Playback
 * callbacks store the playing moment id in the TextHolder data helper, which is also passed to the
 * adapter, so redrawing the list shows the play state.
 */
package com.dorveria.handshake.feature.moment.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.moment.analytics.SensorsMomentTracker
import com.dorveria.handshake.moment.model.MomentIdRequest
import com.dorveria.handshake.moment.model.MomentIdRequestAlt
import com.dorveria.handshake.moment.model.MomentStub as MomentModel
import com.dorveria.handshake.moment.publish.share.ShareChannelInfo
import com.dorveria.handshake.moment.publish.share.ShareNone
import com.dorveria.handshake.feature.moment.adapter.MyGoodTimeAdapter
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.html.setStringRes
import com.dorveria.handshake.common.text.PagedState
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.common.view.fragment.PagedListFragment
import com.dorveria.handshake.feature.maskedball.model.datahelper.TextHolder
import com.dorveria.handshake.feature.moment.controller.MomentShareChannelHelper
import com.dorveria.handshake.feature.moment.database.realm.conference.MomentRecordUtils
import com.dorveria.handshake.feature.moment.database.realm.model.Moment
import com.dorveria.handshake.feature.moment.helper.MomentAudioPlayHelper
import com.dorveria.handshake.feature.moment.helper.PlayRequest
import com.dorveria.handshake.feature.moment.helper.PlaybackListener
import com.dorveria.handshake.feature.moment.view.dialogfragment.MomentListShareDialog
import com.dorveria.handshake.feature.moment.view.viewholder.MyGoodTimeViewHolder
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import java.lang.reflect.Type

/**
 * 展示精彩瞬间
 */
class HighlightMomentFragment : PagedListFragment<Moment, MyGoodTimeViewHolder>(), PlaybackListener {

    /**
     * Holds the last count from the agreed-records query and stays null until that query first
     * returns.
     */
    private var highlightCount: Int? = null
    /**
     * Set in onInitViews and null before then, so a count result that arrives earlier is stored
     * but not shown.
     */
    private var countView: TextView? = null
    /**
     * Kept as a field so this same instance is the one registered as a lifecycle observer in
     * onReadArguments.
     */
    private val shareChannelHelper = MomentShareChannelHelper()

    /**
     * Bound to the lifecycle, and errors go to HttpErrorToastHandler; a null result list counts as
     * 0.
     */
    private fun _scheduleAutoRefresh() {
        // 查询本地数据库中有多少条数据，如果有，则显示出来。
        addSubscription(
            bindToLifecycle(
                MomentRecordUtils.listAgreedRecords()
                    .observeOn(AndroidSchedulers.mainThread())
            ).subscribe({ moments ->
                highlightCount = moments?.size ?: 0
                // For example, 3 records make the label visible with the format filled with "3",
                // and 0 records hide it.
                if ((highlightCount ?: 0) > 0) {
                    countView?.visibility = View.VISIBLE
                    countView?.let {
                        it.setStringRes(R.string.my_good_time_count_format,
                            arrayOf<Any>(highlightCount.toString())
                        )
                    }
                } else {
                    countView?.visibility = View.GONE
                }
            }, HttpErrorToastHandler(this))
        )
    }

    /**
     * Returns the dialog's observable; the delete flow lets through only emissions equal to true.
     */
    private fun _showDeleteConfirm(): Observable<Boolean> {
        val builder = BuilderDialogFragment.Builder()
        builder.setTitle("确定删除吗")
        builder.setSubtitle("确定")
        builder.setConfirmText("取消")
        return builder.build().bindCancelButton()
    }

    private fun _findMomentInList(momentId: String?): Moment? {
        // Compares each item's topicId with the given id and returns the first match, or null if
        // the data helper is missing or nothing matches.
        return getDataHelper()?.dataList?.firstOrNull { it.topicId == momentId }
    }

    private fun _postMomentEvent(momentId: String?) {
        // Tags the request with this fragment's hashId; onHide passes null as the moment id.
        RxBus.post(PlayRequest(hashId, momentId, false))
    }

    /**
     * The record is deleted only after the dialog yields true; after that, tracking, reload and
     * notifications run in order.
     */
    private fun _deleteMoment(momentId: String) {
        addSubscription(
            bindToLifecycle(
                _showDeleteConfirm()
                    .filter { it == true }
                    .flatMap {
                        MomentRecordUtils.deleteRecord(momentId)
                    }
            ).subscribe({
                // This lookup runs before onRefresh reloads the list, while the deleted moment may
                // still be in the current data; if no match is found, nothing is tracked.
                _findMomentInList(momentId)?.let { moment ->
                    SensorsMomentTracker.fromRealmMoment(moment)
                        ?.also { SensorsMomentTracker.trackMoment(it) }
                }
                onRefresh()
                _postMomentEvent(momentId)
                // This fragment also observes MomentIdRequest in onInitSubscriptions, so the post
                // reaches its own refresh subscription as well as other receivers.
                RxBus.post(MomentIdRequest(momentId))
            }, HttpErrorToastHandler(this))
        )
    }

    override fun getPagerType(): Type {
        return object : TypeToken<PagedState<Moment>>() {}.type
    }

    /**
     * Selection events are filtered by pageId against hashId, so only events for this list start a
     * delete.
     */
    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        addSubscription(
            bindToLifecycle(
                RxBus.observe(MomentSelectedEvent::class.java)
                    .filter { it.pageId == hashId }
            ).subscribe({ event ->
                _deleteMoment(event.momentId)
            }, IgnoreThrowableAction())
        )
        // These bus events only trigger a reload; their content is ignored and their errors are
        // dropped by IgnoreThrowableAction.
        addSubscription(
            bindToLifecycle(RxBus.observe(MomentModel::class.java))
                .subscribe({
                    onRefresh()
                }, IgnoreThrowableAction())
        )
        addSubscription(
            bindToLifecycle(RxBus.observe(MomentIdRequest::class.java))
                .subscribe({
                    onRefresh()
                }, IgnoreThrowableAction())
        )
        addSubscription(
            bindToLifecycle(RxBus.observe(MomentIdRequestAlt::class.java))
                .subscribe({
                    onRefresh()
                }, IgnoreThrowableAction())
        )
        addSubscription(
            bindToLifecycle(RxBus.observe(ShareNone::class.java))
                .subscribe({
                    onRefresh()
                }, IgnoreThrowableAction())
        )
        // Share channel events are matched by their pageId field against hashId; only a matching
        // one opens the share dialog.
        addSubscription(
            bindToLifecycle(RxBus.observe(ShareChannelInfo::class.java))
                .filter { it.pageId == hashId }
                .subscribe({ model ->
                    MomentListShareDialog.newInstance(model.name, model.pageId).show()
                }, IgnoreThrowableAction())
        )
    }

    override fun onHide() {
        super.onHide()
        _postMomentEvent(null)
    }

    override fun onResume() {
        super.onResume()
        _scheduleAutoRefresh()
    }

    /**
     * fetchPage returns every record in one call, so there is no further page and loading just
     * stops.
     */
    override fun onLoadMore() {
        stopLoading()
    }

    /**
     * Reloads the list through the base class and runs the count query again.
     */
    override fun onRefresh() {
        super.onRefresh()
        _scheduleAutoRefresh()
    }

    override fun getDataType(): Type {
        return TextHolder::class.java
    }

    /**
     * Supplies the TextHolder that createAdapter casts back and that onPlayingChanged uses to hold
     * the playing moment id.
     */
    override fun onPostSetup(): ListModel<Moment> {
        return TextHolder()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_good_time
    }

    override fun createAdapter(): BaseDataAdapter<Moment, MyGoodTimeViewHolder> {
        // The as? cast gives the adapter null if the data helper is not a TextHolder.
        return MyGoodTimeAdapter(getDataHelper() as? TextHolder, tracker, hashId)
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        countView = findView(R.id.count) as TextView?
        setTitle("精彩瞬间")
    }

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)
        // The play and share helpers follow this fragment's lifecycle from here on; the tracker's
        // page name is set before track() is called.
        lifecycle.addObserver(MomentAudioPlayHelper())
        lifecycle.addObserver(shareChannelHelper)
        tracker.pageName = "精彩瞬间列表"
        tracker.track()
    }

    override fun onProgress(momentId: String, percent: Long) {
        // do nothing
    }

    /**
     * Example: text "a" and played("b") set text to "b" and redraw; stopped("b") sets it to null;
     * stopped("c") while "b" plays changes nothing and skips the redraw.
     */
    override fun onPlayingChanged(momentId: String, played: Boolean) {
        var changed = false
        (getDataHelper() as? TextHolder)?.let { holder ->
            if (played) {
                if (holder.text != momentId) {
                    holder.text = momentId
                    changed = true
                }
            } else {
                if (holder.text == momentId) {
                    holder.text = null
                    changed = true
                }
            }
        }
        if (changed) {
            adapter?.notifyDataSetChanged()
        }
    }

    override fun getEmptyViewId(): Int {
        return R.id.empty_view
    }

    override fun fetchPage(
        page: Int?,
        size: Int?,
        count: Int?,
        s: Int?
    ): Observable<List<Moment>> {
        // The page arguments are ignored and all finished records are returned; a null list
        // becomes an empty mutable list.
        return MomentRecordUtils.listFinishedRecords()
            .observeOn(AndroidSchedulers.mainThread())
            .map { moments -> moments?.toMutableList() ?: mutableListOf<Moment>() }
    }

    companion object {
        fun newInstance(): HighlightMomentFragment {
            return HighlightMomentFragment()
        }
    }
}
