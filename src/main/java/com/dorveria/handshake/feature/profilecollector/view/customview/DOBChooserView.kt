/*
 * Builds a year, month and day birth-date picker from three DataSetChooserView columns and keeps
 * the month and day lists consistent with each other. The year list is fixed when the view is
 * built. Scrolling the year column rebuilds both the month and day lists, and scrolling the month
 * column rebuilds the day list. Each rebuild keeps the current choice if it is still listed.
 * getDOB reads the centred value of each column as unpadded strings.
 */
package com.dorveria.handshake.feature.profilecollector.view.customview

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.util2.DateUtils
import java.util.Calendar

class DOBChooserView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        ConstraintLayout(context, attrs) {

    companion object {
        /**
         * minYear is computed once, when the companion object is initialised, and is never below
         * 1995. For example, 1990 becomes 1995, while 2005 stays 2005.
         */
        private val minYear = DateUtils.getMinBirthYear().run {
            if (this < 1995) {
                1995
            } else {
                this
            }
        }
    }

    private var yearChooser: DataSetChooserView? = null

    private var monthChooser: DataSetChooserView? = null

    private var dayChooser: DataSetChooserView? = null

    private inner class YearScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // The fallbacks 1950 and 1 apply only when a column is missing. onScrolled fires on
            // every scroll step, so the lists are rebuilt many times during a fling.
            val dataChosen = yearChooser?.dataChose?.toInt() ?: 1950
            // The month is read before populateMonths runs, so populateDays gets the month that
            // was centred before the month list was rebuilt.
            val monthChosen = monthChooser?.dataChose?.toInt() ?: 1
            populateMonths(dataChosen)
            populateDays(dataChosen, monthChosen)
        }
    }

    private val yearScrollListener = YearScrollListener()

    private inner class MonthScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val dataChosen = yearChooser?.dataChose?.toInt() ?: 1950
            val monthChosen = monthChooser?.dataChose?.toInt() ?: 1
            populateDays(dataChosen, monthChosen)
        }
    }

    private val monthScrollListener = MonthScrollListener()

    init {
        initViews()
    }

    fun getDOB(): YearMonthDay {
        // Each part falls back to "1995", "1" or "1" when its column is missing. Values look like
        // "1995", "7", "23".
        val year = yearChooser?.dataChose ?: "1995"
        val month = monthChooser?.dataChose ?: "1"
        val dayOfMonth = dayChooser?.dataChose ?: "1"
        return YearMonthDay(year, month, dayOfMonth)
    }

    private fun initViews() {
        val view = LayoutUtils.inflate(R.layout.fragment_hse_element_container, this, true)

        yearChooser = view?.findViewById<DataSetChooserView>(R.id.a_cdc1)?.apply {
            tvUnit?.text = "年"
            rvDataSet?.addOnScrollListener(yearScrollListener)
            val yearList = mutableListOf<String>()
            // With minYear 1995, i runs from 0 to 45, which gives the 46 years 1950 through 1995.
            // "1995" is always in the list, because minYear is at least 1995.
            for (i in 0..(minYear - 1950)) {
                yearList.add((1950 + i).toString())
            }
            setDataSet(yearList, "1995")
        }

        // The month and day columns get no data here; populateMonths and populateDays fill them
        // from the year column's scroll listener.
        monthChooser = view?.findViewById<DataSetChooserView>(R.id.a_cdc2)?.apply {
            tvUnit?.text = "月"
            rvDataSet?.addOnScrollListener(monthScrollListener)

        }

        dayChooser = view?.findViewById<DataSetChooserView>(R.id.a_cdc3)?.apply {
            tvUnit?.text = "日"
        }
    }

    // 当年只列出到当前月份
    private fun populateMonths(dataSetChosen: Int) {
        monthChooser?.apply {
            // The cut-off applies only when the chosen year equals DateUtils.getMinBirthYear(). If
            // getCurrentMonth() returns 6, the list is "1".."7".
            val monthCount = if (DateUtils.getMinBirthYear() == dataSetChosen) {
                DateUtils.getCurrentMonth() + 1
            } else {
                12
            }
            val monthChoices = mutableListOf<String>()
            for (i in 0..(monthCount - 1)) {
                monthChoices.add((i + 1).toString())
            }
            setDataSet(monthChoices, dataChose?.takeIf { it in monthChoices } ?: "1")
        }
    }

    // 当年当月只列出到今天
    private fun populateDays(year: Int, monthChosen: Int) {
        dayChooser?.apply {
            // Example: if getCurrentDay() returns 15 in that year and month, the list is
            // "1".."15". Otherwise the full length of the month is used.
            val daysCount = if (DateUtils.getMinBirthYear() == year &&
                    DateUtils.getCurrentMonth() + 1 == monthChosen) {
                DateUtils.getCurrentDay()
            } else {
                getDaysInMonth(year, monthChosen)
            }
            val dayChoices = mutableListOf<String>()
            for (i in 0..(daysCount - 1)) {
                dayChoices.add((i + 1).toString())
            }
            // A rebuild keeps the chosen day while the new list still has it, else selects "1".
            setDataSet(dayChoices, dataChose?.takeIf { it in dayChoices } ?: "1")
        }
    }

    private fun getDaysInMonth(year: Int, month: Int): Int {
        val calendar = Calendar.getInstance()
        // The day is set to 1 before the month, so a current date of the 31st cannot roll a
        // February setting over into March. Example: year 2000, month 2 gives 29.
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month - 1)
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }
}
