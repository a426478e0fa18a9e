/*
 * Binds a results card that summarises up to three test results. The card has a
 * PersonalityTestsResultView drawing three scores, three tappable summary rows, a ViewPager with
 * one page per result, and three indicator views. The holder is its own page-change listener:
 * selecting a page, by swipe or by tapping a row, runs updateSelection to restyle rows and
 * indicators. It also posts a TestResultTabSelectedEvent with sourceType and the selected result's
 * code. bind keeps only the first three results and, unless the list equals the previous one,
 * rebuilds the pager and picks the starting page from the title.
 */
package com.dorveria.handshake.feature.outlook.view.viewholder

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.PersonalityTestItem
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventDispatcher
import com.dorveria.handshake.common.html.LayoutUtils as ViewInflater
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.view.customview.PersonalityTestsResultView
import com.dorveria.handshake.module.outlook.model.event.TestResultTabSelectedEvent
import com.dorveria.handshake.module.outlook.view.adapter.ResultPagerAdapter

class PersonalityTestsResultViewHolder(
    itemView: View,
    private val sourceType: Int
) : BaseViewHolder(itemView), ViewPager.OnPageChangeListener {

    private val resultView = findViewById<PersonalityTestsResultView>(R.id.tests_result_view)
    /**
     * Filled in init in the order result_1, result_2, result_3, so a list index equals both a
     * pager page index and an indicator child index.
     */
    private val itemHolders = mutableListOf<ResultItemHolder>()
    private val pager = findViewById<ViewPager>(R.id.pager)
    private val indicatorContainer = findViewById<LinearLayout>(R.id.indicator_container)

    /**
     * Used only to skip rebinding when bind receives an equal list; every view reads topResults
     * instead.
     */
    private var allResults: List<PersonalityTestItem?>? = null
    private var topResults: List<PersonalityTestItem?>? = null

    init {
        itemHolders.add(
            ResultItemHolder(
                itemLayout = findViewById(R.id.result_1)
            )
        )
        itemHolders.add(
            ResultItemHolder(
                itemLayout = findViewById(R.id.result_2)
            )
        )
        itemHolders.add(
            ResultItemHolder(
                itemLayout = findViewById(R.id.result_3)
            )
        )

        // Tapping row i jumps the pager to page i without animation. When the page actually
        // changes, the pager then calls onPageSelected.
        itemHolders.forEachIndexed { index, holder ->
            holder.itemLayout?.setOnClickListener(object :GKOnClickListener(){
                override fun onViewClicked(id: Int, view: View) {
                    pager?.setCurrentItem(index, false)
                }

            })
        }



        // One indicator is added per row, once, in init. updateSelection finds them by child index
        // and restyles only children that are ImageViews.
        indicatorContainer?.let { container ->
            container.addView(ViewInflater.inflate(R.layout.item_test_result_page_indicator, container))
            container.addView(ViewInflater.inflate(R.layout.item_test_result_page_indicator, container))
            container.addView(ViewInflater.inflate(R.layout.item_test_result_page_indicator, container))
        }
    }

    /**
     * All three rows are restyled even when fewer results exist. A missing row gets a null name,
     * the "?" percent and the dimmed color.
     */
    private fun updateSelection(position: Int) {
        itemHolders.forEachIndexed { index, itemHolder ->
            val isSelected = position == index
            val item = topResults?.getOrNull(index)
            // Scores are treated as fractions. An absent or unparseable score becomes 0, which
            // formatPercent shows as "?".
            val percent = item?.getScore()?.toFloatOrNull() ?: 0f

            itemHolder.itemLayout?.isSelected = isSelected
            itemHolder.nameView?.text = item?.getName()
            itemHolder.percentView?.text = formatPercent(percent)

            val color = pickColor(isSelected, percent)
            itemHolder.percentView?.setTextColor(color)
            itemHolder.valueView?.setTextColor(color)

            (indicatorContainer?.getChildAt(index) as? ImageView)?.let {
                it.setImageResource(
                    if (position == index) R.drawable.bg_tests_result_page_indicator_selected
                    else R.drawable.bg_tests_result_page_indicator_normal
                )
            }
        }
    }

    /**
     * Posts a null code when the position has no result.
     */
    override fun onPageSelected(position: Int) {
        updateSelection(position)
        EventDispatcher.post(
            TestResultTabSelectedEvent(
                sourceType,
                topResults?.getOrNull(position)?.getCode()
            )
        )
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(
        state: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }


    fun bind(results: List<PersonalityTestItem?>?, title: String?) {
        // This is List equality, so a new list with equal items also skips the rebind. A first
        // bind with null returns here too, because allResults starts as null.
        if (allResults == results) {
            return
        }

        allResults = results
        // Only these first three results feed the rows, the indicators, the score view and the
        // pager.
        topResults = allResults?.take(3)


        // Falls back to the first page when no result matches the title.
        val targetPosition = topResults?.indexOfFirst {
            // For codes [a, b, c] and title "b", the start page is 1. A null or empty code never
            // matches, even when the title is empty.
            !it?.getCode().isNullOrEmpty() && it?.getCode() == title
        }?.takeIf {
            it != -1
        } ?: 0

        resultView?.apply {
            // Missing or unparseable scores are drawn as 0.
            val firstValue = topResults?.getOrNull(0)?.getScore()?.toFloatOrNull() ?: 0f
            val secondValue = topResults?.getOrNull(1)?.getScore()?.toFloatOrNull() ?: 0f
            val thirdValue = topResults?.getOrNull(2)?.getScore()?.toFloatOrNull() ?: 0f
            setScores(
                firstValue,
                secondValue,
                thirdValue
            )
        }

        // Called directly because setCurrentItem below runs while this listener is detached.
        // onPageSelected therefore does not fire for the initial page, and no
        // TestResultTabSelectedEvent is posted for it.
        updateSelection(targetPosition)


        pager?.apply {
            // Removing before adding keeps at most one registration of this holder across repeated
            // binds.
            removeOnPageChangeListener(this@PersonalityTestsResultViewHolder)
            adapter = ResultPagerAdapter(topResults)
            setCurrentItem(targetPosition, false)
            addOnPageChangeListener(this@PersonalityTestsResultViewHolder)
        }
    }

    private fun formatPercent(percent: Float) = when {
        // Example: 0.456 becomes "46"; 0 and negative values give "?".
        percent > 0f -> "%.0f".format(percent * 100)
        else -> "?"
    }

    @ColorInt
    private fun pickColor(selected: Boolean, percent: Float): Int {
        return when {
            selected -> Color.parseColor("#222222")
            percent > 0.0f -> Color.parseColor("#222222")
            else -> Color.parseColor("#80222222")
        }
    }


    /**
     * Child lookups run once per row; any of these views is null when the row layout is null or
     * lacks that id.
     */
    private class ResultItemHolder(val itemLayout: ConstraintLayout?) {

        val nameView = itemLayout?.findViewById<TextView>(R.id.name)
        val percentView = itemLayout?.findViewById<TextView>(R.id.percent)

        val valueView = itemLayout?.findViewById<TextView>(R.id.value)

    }
}
