/*
 * Base for paged lists of greet items, where a subclass picks the greet type. Each page is fetched
 * with the pager, offset and type, then the total is posted on RxBus. The page result is then
 * unwrapped to a list. The empty hint, a visible jump button with page-view tracking, and the Gson
 * type tokens for list and pager data are shared by all subclasses.
 */
package com.dorveria.handshake.feature.myfriend.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.greeting.api.GreetApi.getGreetList as retrieveHandToMeOrOthers
import com.dorveria.handshake.friend.model.request.PageRequest
import com.dorveria.handshake.friend.ui.mapping.MineOrOthersGreetAdapter
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.PagedListFragment
import com.dorveria.handshake.feature.myfriend.view.viewholder.MineOrOthersGreetItemViewHolder
import com.dorveria.handshake.model4.GreetItem as Greet
import rx.Observable
import java.lang.reflect.Type

abstract class BaseGreetListFragment
    : PagedListFragment<Greet, MineOrOthersGreetItemViewHolder>() {

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)

        // Requires the fragment to be attached, or the context!! throws.
        setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorBackground))

        findViewById<TextView>(R.id.text_view_empty_list_hint).text = getEmptyText()
        // Tracks the page view with the title as page_type; a click posts a navigation request
        // through GreetListClickListener.
        findViewById<TextView>(R.id.master_tv).apply {
            visibility = View.VISIBLE
            val map = HashMap<String, Any>().apply {
                this["page_type"] = getGreetTitle()
                this["element_content"] = "去广场"
            }
            SensorsTracker.trackPageView(this, "爪友列表", map)
            setOnClickListener(GreetListClickListener())
        }
    }

    // "me" means greets sent by me; any other value is treated as greets sent to me by the title
    // and type id.
    protected abstract fun getGreetType(): String

    override fun createAdapter(): BaseDataAdapter<Greet, MineOrOthersGreetItemViewHolder> {
        return MineOrOthersGreetAdapter(
            getGreetType(),
            getDataHelper(),
            SA_APP_VIEW_SCREEN_HELPER
        )
    }

    override fun fetchPage(pager: Int?,
                           offset: Int?,
                           limit: Int?,
                           pageSize: Int?): Observable<List<Greet>> {
        // Only pager, offset and the type reach the API call.
        return retrieveHandToMeOrOthers(pager, offset, getGreetType())
            .doOnNext {
                // Posts the total before mapping; a null page posts 0, e.g. type "me" with 5 items
                // posts PageRequest(1, 5).
                RxBus.post(PageRequest(getGreetTypeId(), it?.total ?: 0))
            }
            .map(GreetListMapper)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_base_greet_list
    }

    override fun getEmptyViewId(): Int {
        return R.id.empty_view
    }

    // Type tokens keep the generic arguments that erasure would drop, for Gson-based parsing.
    override fun getDataType(): Type {
        return GreetListTypeToken().type
    }

    override fun getPagerType(): Type {
        return GreetPagerTypeToken().type
    }

    private fun getGreetTitle() = if (getGreetType() == "me") "我递爪的" else "向我递爪的"

    // 1: greets sent by me, 2: greets sent to me
    private fun getGreetTypeId() = if (getGreetType() == "me") 1 else 2
}
