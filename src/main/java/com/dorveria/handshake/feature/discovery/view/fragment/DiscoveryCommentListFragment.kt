/*
 * Paged list of DiscoveryComment items built on SingleDataListFragment. requestPage fetches each
 * page from CommentApi on the io scheduler, and createAdapter renders the rows with
 * DiscoveryCommentAdapter. The two TypeToken subclasses give the base class the full generic types
 * of its DataHelper and PagerHelper. tabId, read from the arguments in restoreState, is compared
 * in onReady against each ModuleSwitchEvent together with the parent fragment's object id, so the
 * screen view is tracked again only when this tab is the one switched to.
 */
package com.dorveria.handshake.feature.discovery.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.helper.data.DataHelper
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.view.fragment.GKFragment
import com.dorveria.handshake.common.view.fragment.SingleDataListFragment
import com.dorveria.handshake.common.adapter.BaseDataAdapter as BaseListAdapter
import com.dorveria.handshake.common.list.pager.PagerHelper
import com.dorveria.handshake.common.html.ResourceUtils
import com.dorveria.handshake.feature.discovery.view.viewholder.DiscoveryCommentViewHolder
import com.dorveria.handshake.mentormeetv1.Mentormeetv1NetManager as ApiFactory
import com.dorveria.handshake.mentormeetv1.api.CommentApi
import com.dorveria.handshake.discoveryapi.model.DiscoveryComment
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.module.discovery.view.adapter.DiscoveryCommentAdapter
import com.dorveria.handshake.module.switcher.model.event.ModuleSwitchEvent
import java.lang.reflect.Type
import rx.Observable
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

class DiscoveryCommentListFragment :
    SingleDataListFragment<DiscoveryComment, DiscoveryCommentViewHolder>() {

    /**
     * 其他重要代码
     * ==============================================================================
     */

    override fun onReady() {
        super.onReady()

        // Tracks the screen again when this tab of the parent fragment is switched to
        addSubscription(bindToLifecycle(EventBus.toObservable(ModuleSwitchEvent::class.java)).filter(object : Func1<ModuleSwitchEvent, Boolean> {
            override fun call(event: ModuleSwitchEvent): Boolean {
                val parentFragment: GKFragment? =
                    this@DiscoveryCommentListFragment.parentFragment as? GKFragment
                // Both ids must match. With parent object id 7 and tabId 2, event (7, 2) passes
                // while (7, 3) and (8, 2) are dropped. A parent that is not a GKFragment gives a
                // null id, which matches only an event whose objectId is null.
                return parentFragment?.getObjectId() == event.objectId && tabId == event.tabId
            }
        }).subscribe(Action1<ModuleSwitchEvent> {
            // A new helper is made for every accepted event, always with the same fixed screen
            // title.
            val helper = ScreenViewHelper()
            helper.setScreenTitle("发现")
            helper.trackViewScreen()
        }, ErrorAction()))
    }

    /**
     * 界面恢复方法
     * ==============================================================================
     */

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)

        val title: String? = "他们这样评价"
        setTitle(title)
        val rightIconImageView: ImageView? =
            view?.findViewById(R.id.image_view_right_icon)
        rightIconImageView?.visibility = View.GONE
        // Throws if the fragment has no context, so this must only run while the fragment is
        // attached.
        toolbar?.setBackgroundColor(
            ResourceUtils.getColor(
                context
                    ?: throw NullPointerException(), R.color.transparent
            )
        )
    }

    /**
     * 状态保存方法
     * ==============================================================================
     */

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)

        // Bundle.getInt returns 0 for a missing key, so tabId is 0 when the arguments lack
        // "tab-id" and null only when there are no arguments at all.
        tabId = arguments?.getInt("tab-id")
    }

    /**
     * 请求方法
     * ==============================================================================
     */

    override fun requestPage(
        pageToken: Int?,
        pageSize: Int?,
        extra1: Int?,
        extra2: Int?
    ): Observable<List<DiscoveryComment>> {
        // The first three filters are passed as null, and only the page token and page size are
        // forwarded. subscribeOn moves the request off the calling thread, while the thread
        // results are observed on is left to the caller.
        return ApiFactory.getInstance().create(CommentApi::class.java).listComments(
            null,
            null,
            null,
            pageToken,
            pageSize
        ).subscribeOn(Schedulers.io())
    }

    /**
     * 解析类
     * ==============================================================================
     */

    override fun createAdapter(): BaseListAdapter<DiscoveryComment, DiscoveryCommentViewHolder> {
        // The adapter shares the fragment's data helper and receives SA_APP_VIEW_SCREEN_HELPER for
        // its analytics.
        return DiscoveryCommentAdapter(getDataHelper(), SA_APP_VIEW_SCREEN_HELPER)
    }

    /**
     * Gson's TypeToken has a protected constructor, and the full generic type is captured only by
     * a subclass, which is why the private token classes below exist.
     */
    override fun getDataHelperType(): Type {
        return DataListTypeToken().type
    }

    override fun getPagerHelperType(): Type {
        return PagerTypeToken().type
    }

    /**
     * 内部类
     * ==============================================================================
     */

    private class DataListTypeToken :
        TypeToken<DataHelper<DiscoveryComment>>()

    private class PagerTypeToken : TypeToken<PagerHelper<DiscoveryComment>>()

    companion object

    /**
     * 其他代码
     * ==============================================================================
     */

    private var tabId: Int? = null
}
