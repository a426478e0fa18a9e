/*
 * Drives the sort bar and filter entry on a search results screen. bindView finds the views,
 * paints the sort order and filter mark from filterParams, then wires clicks; the helper itself
 * listens to every sort view and dispatches on the view id. A sort click repaints the bar and
 * posts a SearchModeEvent with sourceId and the chosen order, where null means default. Until
 * bindView has found the views, every view update here does nothing.
 */
package com.dorveria.handshake.feature.search.view.helper

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.module.search.data.event.SearchModeEvent
import com.dorveria.handshake.module.search.data.helper.SearchFilterState
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventBusHelper
import com.dorveria.handshake.feature.search.view.dialog.SortFilterDialogFragment

class SortAndFilterViewHelper(
    private val sourceId: Int,
    private val filterParams: SearchFilterState?,
    private val saAppViewScreenHelper: ScreenViewHelper,
) : GKOnClickListener() {

    /**
     * Null until bindView runs, and left null if the layout lacks the id.
     */
    private var defaultOption: TextView? = null
    private var ratingOption: TextView? = null
    private var helperCountOption: TextView? = null
    private var priceOption: TextView? = null
    private var priceAscIcon: ImageView? = null
    private var priceDescIcon: ImageView? = null
    private var filterView: TextView? = null

    fun bindView(view: View?) {
        view?.apply {
            defaultOption = findViewById(R.id.option_default)
            ratingOption = findViewById(R.id.option_rank)
            helperCountOption = findViewById(R.id.option_comment)
            priceOption = findViewById(R.id.option_price)
            priceAscIcon = findViewById(R.id.option_price_asc)
            priceDescIcon = findViewById(R.id.option_price_desc)
            filterView = findViewById(R.id.filter_view)
        }
        // Runs after the lookups so the saved order lands on the found views; a null filterParams
        // paints the default option.
        updateSelection(filterParams?.sortOrder)
        updateFilterState()
        setupOptions()
        filterView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClick(viewId: Int, v: View?) {
                SortFilterDialogFragment.newInstance(
                    filterParams?.minPrice,
                    filterParams?.maxPrice,
                    filterParams?.ratingLevel,
                    filterParams?.city,
                    sourceId,
                ).dismissAndNotify()
            }
        })
    }

    /**
     * Clears every option and both price arrows, then selects one: "price" lights the descending
     * arrow, "price_asc" lights the ascending one, and null or any unknown value selects the
     * default option.
     */
    private fun updateSelection(sortOrder: String?) {
        defaultOption?.isSelected = false
        ratingOption?.isSelected = false
        helperCountOption?.isSelected = false
        priceOption?.isSelected = false
        priceAscIcon?.setImageResource(R.drawable.small_price_asc_default)
        priceDescIcon?.setImageResource(R.drawable.small_price_desc_default)
        when (sortOrder) {
            "rank" -> ratingOption?.isSelected = true
            "comment" -> helperCountOption?.isSelected = true
            "price" -> {
                priceOption?.isSelected = true
                priceDescIcon?.setImageResource(R.drawable.small_price_desc_selected)
            }

            "price_asc" -> {
                priceOption?.isSelected = true
                priceAscIcon?.setImageResource(R.drawable.small_price_asc_selected)
            }

            else -> defaultOption?.isSelected = true
        }
    }

    /**
     * Only the three plain options get analytics properties; the price option and its arrows are
     * tracked in onViewClick instead, with a label for the direction.
     */
    private fun setupOptions() {
        trackOptionClick(defaultOption, "默认")
        trackOptionClick(ratingOption, "评分")
        trackOptionClick(helperCountOption, "帮助人数")
        priceOption?.setOnClickListener(this)
        priceAscIcon?.setOnClickListener(this)
        priceDescIcon?.setOnClickListener(this)
    }

    private fun trackOptionClick(view: View?, category: String) {
        val params = HashMap<String, Any>()
        params["element_content"] = "排序"
        params["category_content"] = category
        AnalyticsTracker.setViewProperties(view, saAppViewScreenHelper, params)
        view?.setOnClickListener(this)
    }

    // Label of the price order that a click on the price option switches to
    private fun getSortLabel(sortOrder: String): String {
        return when (sortOrder) {
            "price_asc" -> "价格降序"
            else -> "价格升序"
        }
    }

    /**
     * An unmatched id leaves the order null, so it acts like the default option.
     */
    override fun onViewClick(viewId: Int, v: View?) {
        var selectedSortOrder: String? = null
        when (viewId) {
            R.id.option_default -> selectedSortOrder = null
            R.id.option_rank -> selectedSortOrder = "rank"
            R.id.option_comment -> selectedSortOrder = "comment"
            // All three price views share one toggle, which reads filterParams.sortOrder rather
            // than the current selection. Example: "price_asc" gives the descending label and the
            // new order "price"; null becomes "" for the label and yields "price_asc".
            R.id.option_price_desc, R.id.option_price_asc, R.id.option_price -> {
                val params = HashMap<String, Any>()
                params["element_content"] = "排序"
                params["category_content"] = getSortLabel(filterParams?.sortOrder ?: "")
                AnalyticsTracker.trackClick(saAppViewScreenHelper, params)
                // Toggles between ascending and descending price order
                selectedSortOrder = if (filterParams?.sortOrder != "price_asc") {
                    "price_asc"
                } else {
                    "price"
                }
            }
        }
        updateSelection(selectedSortOrder)
        EventBusHelper.post(SearchModeEvent(sourceId, selectedSortOrder))
    }

    /**
     * Marks the filter entry selected when any of minPrice, maxPrice, city or ratingLevel is
     * non-null; a null filterParams gives false. Calling it again refreshes the mark after those
     * fields change.
     */
    fun updateFilterState() {
        filterView?.isSelected = filterParams?.let {
            it.minPrice != null || it.maxPrice != null || it.city != null || it.ratingLevel != null
        } ?: false
    }
}
