/*
 * Shows a side panel of search filters for price range, order type and city, and sends the chosen
 * values back as a CityFilterEvent. A SortFilterDataHelper holds every selection: readArguments
 * builds or restores it, the grid adapter draws it, and bus events and the hot-cities request
 * change it. Each change is followed by refreshAdapter, which redraws the grid only once the view
 * exists. The helper is written to JSON in onSaveState under the key that readArguments reads
 * back.
 */
package com.dorveria.handshake.feature.search.view.dialog

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as ErrorHandler
import com.dorveria.handshake.biz.search.filter.event.AppointmentTypeEvent
import com.dorveria.handshake.module.search.data.event.CityFilterEvent
import com.dorveria.handshake.biz.search.filter.event.OrderTypeEvent
import com.dorveria.handshake.biz.search.filter.event.PriceFilterEvent
import com.dorveria.handshake.biz.search.filter.event.SelfEditTagEvent
import com.dorveria.handshake.biz.search.filter.helper.SortFilterDataHelper
import com.dorveria.handshake.biz.search.view.adapter.SortFilterAdapter
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.rx.event.CitySelectedEvent
import com.dorveria.handshake.common.view.dialogfragment.ZHBaseDialogFragment
import com.dorveria.handshake.common.widget.city.CityPickerDialog
import com.dorveria.handshake.mentorboardv1.Mentorboardv1NetManager
import com.dorveria.handshake.mentorboardv1.api.BoardApi
import com.dorveria.handshake.mentorboardv1.model.ApiResponse
import com.dorveria.handshake.mentorboard.model.HotCity
import com.dorveria.third.sensorsanalytics.SensorsAnalytics as SensorsAnalyticsHelper
import rx.Observable
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.lang.reflect.Type

/**
 * 筛选弹层
 */
class SortFilterDialogFragment : ZHBaseDialogFragment() {
    override fun getLayoutResId(): Int {
        return R.layout.fragment_sort_filter
    }

    private var clearButton: TextView? = null
    private var confirmButton: TextView? = null
    /**
     * Shared by the adapter, the bus handlers and the confirm button, so all of them read and
     * change the same selections.
     */
    private var dataHelper: SortFilterDataHelper? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: SortFilterAdapter? = null

    /**
     * Filled from the arguments with 0 as the default, so it is not null after readArguments
     * whenever arguments are set.
     */
    private var pageId: Int? = null

    companion object {
        /**
         * Null prices and page id are stored as 0, which readArguments later treats as "no value".
         */
        fun newInstance(minPrice: Int?, maxPrice: Int?, appointmentType:String?, city:String?, pageId: Int?): SortFilterDialogFragment {
            val args = Bundle()
            val fragment = SortFilterDialogFragment()
            args.putInt("param_min_price", minPrice ?: 0)
            args.putInt("param_max_price", maxPrice ?: 0)
            args.putString("param_appointment_type",appointmentType)
            args.putString("param_city",city)
            args.putInt("param_page_id", pageId ?: 0)
            fragment.putStyle(args, 0)
            fragment.arguments = args
            return fragment
        }
    }

    override fun readArguments(arguments: Bundle?) {
        super.readArguments(arguments)
        if (arguments == null) {
            dataHelper = createDataHelper()
        } else {
            // Restores the helper from the JSON that onSaveState wrote; if parsing fails or yields
            // null, the finally block creates a new helper.
            try {
                dataHelper = Gson().fromJson(arguments.getString("data-helper"), dataHelperType())
            } catch (e: JsonSyntaxException) {
                // an unreadable saved state falls back to a new helper below
            } finally {
                if (dataHelper == null) {
                    dataHelper = createDataHelper()
                }
            }
        }
        // Runs after any restore, so the price, order type and city given to newInstance overwrite
        // those selections in a restored helper.
        val args = this.arguments
        if (args != null) {
            // Stored prices are divided by 100 with integer division, so 5000 and 20000 become 50
            // and 200 and select the range "50-200".
            val min = args.getInt("param_min_price") / 100
            val max = args.getInt("param_max_price") / 100
            dataHelper?.selectPriceRange(formatPriceRange(min, max))
            dataHelper?.refreshPriceItems()
            val type=args.getString("param_appointment_type")
            val typeName=dataHelper?.parseOrderType(type)
            dataHelper?.selectOrderType(typeName)
            dataHelper?.refreshOrderTypeItems()
            dataHelper?.selectCity(args.getString("param_city"))
            this.pageId = args.getInt("param_page_id")
        }
        // The title is set before update() so the updated holder carries it.
        paramHolder.setPageTitle("搜索筛选")
        paramHolder.update()
    }

    /**
     * Both 0 gives null (no price selected); only max 0, such as (50, 0), gives "50以上"; otherwise
     * the result is "min-max", such as "50-200".
     */
    private fun formatPriceRange(min: Int, max: Int): String? =
        if (min == 0 && max == 0) {
            null
        } else if (max == 0) {
            "${min}以上"
        } else {
            "$min-$max"
        }

    private fun createDataHelper(): SortFilterDataHelper? = SortFilterDataHelper()

    private fun dataHelperType(): Type = object : TypeToken<SortFilterDataHelper?>() {}.type

    override fun onViewReady(savedInstanceState: Bundle?) {
        clearButton = findView(R.id.textView_clear)
        confirmButton = findView(R.id.textView_confirm)
        clearButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClick(id: Int, view: View?) {
                // Clears the selections in the helper, then redraws the grid to match.
                dataHelper?.clearSelections()
                adapter.refreshAdapter()
            }
        })
        confirmButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClick(id: Int, view: View?) {
                dataHelper?.let {dataHelper->
                    val priceSelection = dataHelper.priceSelection()
                    // Sends the page id, the price bounds, the order type's name and the city,
                    // whatever their values, and then closes the dialog.
                    EventBus.post(CityFilterEvent(pageId,
                        priceSelection.minPrice(),
                        priceSelection.maxPrice(),
                        dataHelper.orderTypeName(dataHelper.selectedOrderType()),
                        dataHelper.selectedCity()))
                    // Analytics are sent only if at least one of price range, order type or city
                    // is selected.
                    if (dataHelper.selectedPriceRange()!= null||dataHelper.selectedOrderType()!=null||dataHelper.selectedCity()!=null){
                        trackSearchSift()
                    }
                    dismissAllowingStateLoss()
                }
            }
        })
        recyclerView = findView(R.id.recyclerView)
        recyclerView?.setHasFixedSize(true)
        adapter = SortFilterAdapter(dataHelper)
        val layoutManager = GridLayoutManager(context, 3)
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            // Title rows span all 3 columns of the grid; every other item takes a single cell, so
            // options sit three to a row.
            override fun getSpanSize(position: Int): Int =
                if (SortFilterAdapter.ItemType.TITLE.ordinal == adapter!!.getItemViewType(
                        position)
                ) {
                    3
                } else {
                    1
                }
        })
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter
    }

    override fun onInitialize() {
        super.onInitialize()
        // Each subscription is bound to the lifecycle, so it is released with the fragment; errors
        // go to ErrorAction.
        bindSubscription(bindLifecycle(EventBus.toObservable(PriceFilterEvent::class.java))
            .subscribe(object : Action1<PriceFilterEvent> {
                override fun call(s: PriceFilterEvent) {
                    dataHelper?.checkPriceItem(s.position(), s.isChecked())
                    adapter.refreshAdapter()
                }
            }, ErrorAction()))
        bindSubscription(bindLifecycle(EventBus.toObservable(OrderTypeEvent::class.java))
            .subscribe(object : Action1<OrderTypeEvent> {
                override fun call(s: OrderTypeEvent) {
                    dataHelper?.checkOrderTypeItem(s.position(), s.isChecked())
                    adapter.refreshAdapter()
                }
            }, ErrorAction()))
        bindSubscription(bindLifecycle(EventBus.toObservable(AppointmentTypeEvent::class.java))
            .subscribe(object : Action1<AppointmentTypeEvent> {
                override fun call(s: AppointmentTypeEvent) {
                    // An AppointmentTypeEvent is handled by marking the city item at the event's
                    // position.
                    dataHelper?.setCityChecked(s.position(), s.isChecked())
                    adapter.refreshAdapter()
                }
            }, ErrorAction()))

        bindSubscription(bindLifecycle(EventBus.toObservable(SelfEditTagEvent::class.java)).subscribe(object : Action1<SelfEditTagEvent> {
                override fun call(s: SelfEditTagEvent) {
                    // A SelfEditTagEvent opens the city picker with the "sort" tag; the picked
                    // city comes back as a CitySelectedEvent below.
                    CityPickerDialog.setActivity(activity)
                    CityPickerDialog.show("sort")
                }
            }, ErrorAction()))

        bindSubscription(bindLifecycle(EventBus.toObservable(CitySelectedEvent::class.java)).subscribe(object : Action1<CitySelectedEvent>{
            override fun call(city_t: CitySelectedEvent) {
                // The picked city is passed to logLifecycle, which selects it in the helper.
                logLifecycle(city_t.city())
            }

        },ErrorAction()))
    }

    override fun onStart() {
        super.onStart()
        val dialog = this.dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                val params = window.attributes
                // The window takes the full height and 74.7% of the display width, truncated: a
                // 1080 px wide display gives 806 px. Gravity END puts it on the end side.
                params.height = WindowManager.LayoutParams.MATCH_PARENT
                val wm = requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val displaySize = Point()
                wm.defaultDisplay.getSize(displaySize)
                params.width = (displaySize.x * 0.747).toInt()
                window.attributes = params
                window.setGravity(Gravity.END)
                window.setWindowAnimations(R.style.Search_Animation_BottomSheet)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, so the hot-city list is fetched again every time; errors go to
        // ErrorHandler.
        bindSubscription(bindLifecycle(hotCitiesObservable()).subscribe(sReportItemApiResponseCallback(), ErrorHandler(context)))
    }

    /**
     * Requests the "hot_cities" config, subscribing on the io scheduler.
     */
    private fun hotCitiesObservable(): Observable<ApiResponse<HotCity>> =
        Mentorboardv1NetManager.getInstance().create(BoardApi::class.java)
            .getConfig("hot_cities")
            .subscribeOn(Schedulers.io())

    private fun sReportItemApiResponseCallback() = object : Action1<ApiResponse<HotCity>> {
        override fun call(s: ApiResponse<HotCity>?) {
            // A null response or null item list leaves the current hot cities as they are;
            // otherwise the list is cleared and refilled with the item names in order.
            if (s != null) {
                s.items()?.let {
                    dataHelper?.hotCities()?.clear()
                    for(item in it)dataHelper?.hotCities()?.add(item.name())
                    dataHelper?.refreshCityItems()
                    adapter.refreshAdapter()
                }
            }
        }
    }

    /**
     * If the city is already a hot city, its index is checked; if not, it is appended and the new
     * last index is checked. For example, [A, B] plus C becomes [A, B, C] with index 2 checked.
     */
    private fun logLifecycle(value: String) {
        dataHelper?.selectCity(value)
        dataHelper?.let {dataHelper->
            dataHelper.hotCities()?.let {
                if(it.contains(value)) {
                    val position=it.indexOf(value)
                    dataHelper.setCityChecked(position, true)
                }
                else {
                    it.add(value)
                    dataHelper.setCityChecked(it.lastIndex, true)
                }
            }
        }

        adapter.refreshAdapter()
    }

    /**
     * Works on a nullable adapter and notifies it only when the recycler view has been found.
     * Updates that arrive before onViewReady change the helper alone, and the adapter draws that
     * state when it is attached.
     */
    private fun SortFilterAdapter?.refreshAdapter() {
        if (recyclerView != null) {
            this?.notifyDataSetChanged()
        }
    }

    private fun trackSearchSift(){
        // Sends the "searchSift" event with the price range, order type name and city. A property
        // may be null when that filter is not selected.
        SensorsAnalyticsHelper.getInstance().track("searchSift", hashMapOf<String,Any?>().apply {
            put("price_range", dataHelper?.selectedPriceRange())
            put("order_type", dataHelper?.orderTypeName(dataHelper?.selectedOrderType()))
            put("city", dataHelper?.selectedCity())
        })
    }

    override fun onRelease() {
        super.onRelease()
        dataHelper?.release()
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        // Stored under "data-helper", the key readArguments parses on restore.
        outState.putString("data-helper", Gson().toJson(dataHelper))
    }

}
