/*
 * Binds the gender row of the profile editor and runs its pick flow, in the same way as the
 * birthday row. bind sets the title, the content or hint, an arrow for editable items and a tap
 * listener. An editable tap opens a single-column options picker over two fixed values. The pick
 * goes to applyGender, which posts a GenderPickEvent with the holder's pageId, either directly or
 * after confirmation. The option list is filled on first use and kept for the holder's life, and
 * warningText from the latest bind becomes the picker title.
 */
package com.dorveria.handshake.feature.me.view.viewholder

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.contrarywind.interfaces.IPickerViewData
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.profile2.SimpleEditorItem
import com.dorveria.handshake.profile.event.GenderPickEvent
import rx.functions.Action1

class GenderPickerViewHolder(itemView: View, private val pageId: Int) :
  KeyboardAwareViewHolder(itemView) {

  private val titleTextView = itemView.findViewById<TextView>(R.id.title)
  private val contentTextView = itemView.findViewById<TextView>(R.id.content)

  /**
   * Holds the picker options. The selected index maps back into this list, so it must hold the
   * values in the order the picker shows them.
   */
  private val genderList = ArrayList<String>()
  private var warningText: String? = null

  private fun ensureGenderOptions() {
    if (genderList.isNotEmpty()) return
    genderList.clear()
    genderList.addAll(arrayListOf("男", "女"))
  }

  private fun showGenderPicker(isEditable: Boolean) {
    ensureGenderOptions()
    val builder = com.bigkoo.pickerview.builder.OptionsPickerBuilder(
      itemView.context,
      object : OnOptionsSelectListener {
        override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
          // options1 is the picked row index, so 1 selects the second entry added above.
          val gender = genderList[options1]
          applyGender(isEditable, gender)
        }
      }
    )
    builder.isDialog(true)
    builder.setTitleText(warningText)
    builder.setTitleColor(ContextCompat.getColor(itemView.context, R.color.common_color_ff646464))
    builder.setTitleSize(12)
    builder.setCancelColor(ContextCompat.getColor(itemView.context, R.color.common_text_grey))
    builder.setSubmitColor(ContextCompat.getColor(itemView.context, R.color.common_color_ff00c77e))
    builder.setDividerColor(ContextCompat.getColor(itemView.context, R.color.common_color_ff000000))
    builder.setTextColorCenter(ContextCompat.getColor(itemView.context, R.color.common_color_ff00c77e))
    builder.setContentTextSize(20)
    builder.setTitleBgColor(ContextCompat.getColor(itemView.context, R.color.common_white))
    builder.setBgColor(ContextCompat.getColor(itemView.context, R.color.common_tag_item_green))
    val picker: OptionsPickerView<IPickerViewData> = builder.build()
    picker.setPicker(genderList as List<IPickerViewData>)
    picker.show()
  }

  fun bind(item: SimpleEditorItem) {
    // Only an exactly empty string drops the notice, so null content still sets it, while the tap
    // below treats null and empty alike as unset.
    warningText = if (item.content != "") "性别只有一次修改机会哦" else ""
    titleTextView.text = item.title
    updateContent(item.content, item.hint)
    updateArrow(item.isEditable)
    contentTextView.setOnClickListener(object : GKOnClickListener() {
      override fun onViewClicked(position: Int, view: View) {
        if (!item.isEditable) return
        hideKeyboard()
        showGenderPicker(item.content.isNullOrEmpty())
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
    // Blank content counts as empty and shows the grey hint.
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
   * This uses the same confirm rule as the birthday row: an unset gender posts at once, and a set
   * one waits for the dialog observable to emit true. There is no adult-style follow-up check
   * here.
   */
  private fun applyGender(isEditable: Boolean, gender: String) {
    if (isEditable) {
      RxBus.post(GenderPickEvent(gender, pageId))
    } else {
      val dialog = BuilderDialogFragment.Builder()
      dialog.setTitle("性别修改1次后就再也不能修改了，您确认要修改么？")
      dialog.setSubtitle("确定")
      dialog.setConfirmText("取消")
      dialog.setCancelable(false)
      dialog.build().bindCancelButton().subscribe(
        Action1 { isConfirmed ->
          if (isConfirmed == true) {
            RxBus.post(GenderPickEvent(gender, pageId))
          }
        },
        IgnoreThrowableAction()
      )
    }
  }
}
