/*
 * Shows the user's birthday or a placeholder, and on tap opens a year-month-day picker; the chosen
 * date is posted to the bus with this row's position. bind only sets the text and the listener.
 * showDatePicker builds a new picker on each tap from fixed bounds, and saveBirthday runs when the
 * picker's select callback fires. A date that fails the adult check is still posted, after a
 * notice dialog is shown.
 */
package com.dorveria.handshake.feature.login.view.viewholder

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.profile.event.BirthdayPickEvent
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.util2.DateUtils
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.me.view.dialogfragment.AdultNoticeDialogFragment
import java.util.Calendar
import java.util.Date

class CompleteUserinfoBirthdayViewHolder(
    itemView: View,
    private val position: Int
) : BaseViewHolder(itemView) {

    private var valueView: TextView? = itemView.findViewById(R.id.tvFragmentCompleteUserInfoMore)

    fun bind(user: UserDetail?) {
        // Null and empty birthdays both take the placeholder branch. Only the filled branch sets
        // the bold typeface; the placeholder branch changes just the text and colour.
        if (!user?.birthday.isNullOrEmpty()) {
            valueView?.text = user?.birthday
            valueView?.let { TextViewUtils.setTextColorResource(it, R.color.zaihDarkText) }
            valueView?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            valueView?.text = "请选择"
            valueView?.let { TextViewUtils.setTextColorResource(it, R.color.zaihText6) }
        }

        valueView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View) {
                showDatePicker()
            }
        })
    }

    private fun showDatePicker() {
        // 默认选中1995-01-01，可选范围从1950-01-01开始
        val selectedDate = Calendar.getInstance()
        // Only year, month and day are set, so
        // the time fields keep the current time.
        selectedDate.set(1995, Calendar.JANUARY, 1)
        val startDate = Calendar.getInstance()
        startDate.set(1950, Calendar.JANUARY, 1)
        val endDate = Calendar.getInstance()
        // The upper bound is today's month and day in the year that getMinBirthYear returns. The
        // month is passed straight into the Calendar month field, which counts January as 0.
        endDate.set(DateUtils.getMinBirthYear(), DateUtils.getCurrentMonth(), DateUtils.getCurrentDay())
        // The select callback passes the picked Date directly to saveBirthday.
        val builder = TimePickerBuilder(itemView.context,
                OnTimeSelectListener { date, v ->
                    saveBirthday(date)
                })
        builder.setTitleText("")
        builder.setTitleColor(ContextCompat.getColor(itemView.context, R.color.zaihBg2))
        builder.setTitleSize(12)
        builder.setCancelColor(ContextCompat.getColor(itemView.context, R.color.zaihText99))
        builder.setSubmitColor(ContextCompat.getColor(itemView.context, R.color.zaihDarkText))
        builder.setDividerColor(ContextCompat.getColor(itemView.context, R.color.zaihText3))
        builder.setTitleBgColor(ContextCompat.getColor(itemView.context, R.color.zaihBg0))
        builder.setBgColor(ContextCompat.getColor(itemView.context, R.color.zaihBg1))
        builder.setTextColorCenter(ContextCompat.getColor(itemView.context, R.color.zaihDarkText))
        builder.setContentTextSize(20)
        builder.setDate(selectedDate)
        builder.setRangDate(startDate, endDate)
        // Only the year, month and day wheels are shown. The labels and offsets below still list
        // all six columns in the same order, so the hour, minute and second entries are set but
        // never displayed.
        builder.setType(booleanArrayOf(true, true, true, false, false, false))
        builder.setLabel("年", "月", "日", "时", "分", "秒")
        builder.setLineSpacingMultiplier(1.2f)
        builder.setTextXOffset(0, 0, 0, 40, 0, -40)
        builder.isCenterLabel(false)
        // A new picker is built and shown on every tap, and no reference to it is kept.
        val pvTime = builder.build()
        pvTime.show()
    }

    private fun saveBirthday(date: Date) {
        // The notice dialog does not stop the flow: the event below is posted whether or not
        // isAdult passes.
        if (!DateUtils.isAdult(date)) {
            AdultNoticeDialogFragment.newInstance().show()
        }
        RxBus.post(BirthdayPickEvent(date, position))
    }
}
