/*
 * Binds the birthday row of the profile editor and runs its pick flow. bind sets the title, the
 * content or hint, an arrow for editable items and a tap listener. An editable tap opens a
 * year-month-day picker, and the chosen date goes to applyBirthday, which posts a
 * BirthdayPickEvent with the holder's pageId. warningText is written on bind and read when the
 * picker is built, so the picker title comes from the latest bind.
 */
package com.dorveria.handshake.feature.me.view.viewholder

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.util2.DateUtils
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.feature.me.view.dialogfragment.AdultNoticeDialogFragment
import com.dorveria.handshake.profile2.SimpleEditorItem
import com.dorveria.handshake.profile.event.BirthdayPickEvent
import java.util.Calendar
import java.util.Date
import rx.functions.Action1

class BirthdayPickerViewHolder(itemView: View, private val pageId: Int) :
  KeyboardAwareViewHolder(itemView) {

  private val titleTextView = itemView.findViewById<TextView>(R.id.title)
  private val contentTextView = itemView.findViewById<TextView>(R.id.content)
  /**
   * Picker title; empty when no birthday is set yet, otherwise a fixed one-change notice.
   */
  private var warningText: String? = null

  private fun showDatePicker(isEditable: Boolean) {
    // All three calendars start from the current instant and replace only date fields, so
    // time-of-day fields keep their current values; the picker opens on 1 January 1995.
    val selectedDate = Calendar.getInstance().apply {
      set(Calendar.YEAR, 1995)
      set(Calendar.MONTH, Calendar.JANUARY)
      set(Calendar.DAY_OF_MONTH, 1)
    }
    val startDate = Calendar.getInstance().apply {
      set(Calendar.YEAR, 1950)
      set(Calendar.MONTH, Calendar.JANUARY)
      set(Calendar.DAY_OF_MONTH, 1)
    }
    // The latest selectable day is today's month and day in the year from
    // DateUtils.getMinBirthYear(), and 1 January 1950 is the earliest.
    val endDate = Calendar.getInstance().apply {
      set(Calendar.YEAR, DateUtils.getMinBirthYear())
      set(Calendar.MONTH, DateUtils.getCurrentMonth())
      set(Calendar.DAY_OF_MONTH, DateUtils.getCurrentDay())
    }
    val builder = com.bigkoo.pickerview.builder.TimePickerBuilder(
      itemView.context,
      object : OnTimeSelectListener {
        override fun onTimeSelect(date: Date, v: View?) {
          applyBirthday(isEditable, date)
        }
      }
    )
    builder.setTitleText(warningText)
    builder.setTitleColor(ContextCompat.getColor(itemView.context, R.color.common_color_ff646464))
    builder.setTitleSize(12)
    builder.setCancelColor(ContextCompat.getColor(itemView.context, R.color.common_text_grey))
    builder.setSubmitColor(ContextCompat.getColor(itemView.context, R.color.common_color_ff00c77e))
    builder.setDividerColor(ContextCompat.getColor(itemView.context, R.color.common_color_ff000000))
    builder.setTitleBgColor(ContextCompat.getColor(itemView.context, R.color.common_white))
    builder.setBgColor(ContextCompat.getColor(itemView.context, R.color.common_tag_item_green))
    builder.setTextColorCenter(ContextCompat.getColor(itemView.context, R.color.common_color_ff00c77e))
    builder.setContentTextSize(20)
    builder.setDate(selectedDate)
    builder.setRangDate(startDate, endDate)
    // Only the year, month and day columns are shown; the six labels cover all columns in order.
    builder.setType(booleanArrayOf(true, true, true, false, false, false))
    builder.setLabel("年", "月", "日", "时", "分", "秒")
    builder.setLineSpacingMultiplier(1.2f)
    builder.setTextXOffset(0, 0, 0, 40, 0, -40)
    builder.isCenterLabel(false)
    val dialog = builder.build()
    dialog.show()
  }

  fun bind(item: SimpleEditorItem) {
    warningText = if (item.content.isNullOrEmpty()) "" else "生日只有一次修改机会哦"
    titleTextView.text = item.title
    updateContent(item.content, item.hint)
    updateArrow(item.isEditable)
    contentTextView.setOnClickListener(object : GKOnClickListener() {
      override fun onViewClicked(position: Int, view: View) {
        if (!item.isEditable) return
        hideKeyboard()
        // The flag passed on is whether the birthday is still unset, not item.isEditable, which
        // already gated the tap above.
        showDatePicker(item.content.isNullOrEmpty())
      }
    })
  }

  private fun updateArrow(isEditable: Boolean) {
    val arrowDrawable = if (isEditable) {
      ContextCompat.getDrawable(itemView.context, R.drawable.common_arrow)
    } else {
      null
    }
    arrowDrawable?.let { drawable ->
      drawable.setBounds(drawable.minimumWidth, drawable.minimumHeight, 0, 0)
    }
    contentTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null)
  }

  private fun updateContent(content: String?, hint: String?) {
    // Blank content, such as a single space, counts as empty here and shows the hint in grey.
    val hasContent = !content.isNullOrBlank()
    val textColor = if (hasContent) {
      R.color.common_color_ff00c77e
    } else {
      R.color.common_text_grey
    }
    contentTextView.setTextColor(ContextCompat.getColor(itemView.context, textColor))
    contentTextView.text = if (hasContent) content else hint
  }

  /**
   * An unset birthday (isEditable true) posts at once. A set one posts only if the confirmation
   * dialog's observable emits true, and its errors are ignored. The adult check runs after either
   * branch without waiting for that answer, so a date that DateUtils.isAdult rejects raises the
   * notice even if the change is later declined.
   */
  private fun applyBirthday(isEditable: Boolean, date: Date) {
    if (isEditable) {
      RxBus.post(BirthdayPickEvent(date, pageId))
    } else {
      val dialog = BuilderDialogFragment.Builder()
      dialog.setTitle("生日修改1次后就再也不能修改了，您确认要修改么？")
      dialog.setSubtitle("确定")
      dialog.setConfirmText("取消")
      dialog.setCancelable(false)
      dialog.build().bindCancelButton().subscribe(
        Action1 { isConfirmed ->
          if (isConfirmed == true) {
            RxBus.post(BirthdayPickEvent(date, pageId))
          }
        },
        IgnoreThrowableAction()
      )
    }
    if (!DateUtils.isAdult(date)) {
      AdultNoticeDialogFragment.newInstance().postEmptyEvent()
    }
  }
}
