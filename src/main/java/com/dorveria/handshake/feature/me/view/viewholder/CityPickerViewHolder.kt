/*
 * Binds a city row. It shows the title and shows the content in the accent colour, or the hint in
 * grey when content is null or blank. On each tap it hides the keyboard and posts a pageId-keyed
 * event on RxBus. Unlike the birthday and gender rows, the tap is not gated on editability and no
 * arrow is drawn.
 */
package com.dorveria.handshake.feature.me.view.viewholder

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.profile2.SimpleEditorItem
import com.dorveria.handshake.profile.event.DeleteImageAction

class CityPickerViewHolder(itemView: View, private val pageId: Int) :
  KeyboardAwareViewHolder(itemView) {

  private val titleTextView = itemView.findViewById<TextView>(R.id.title)
  private val contentTextView = itemView.findViewById<TextView>(R.id.content)

  /**
   * The city row signals through DeleteImageAction keyed by pageId, and no city value is chosen
   * here.
   */
  private fun postCityEvent() {
    RxBus.post(DeleteImageAction(pageId))
  }

  fun bind(item: SimpleEditorItem) {
    titleTextView.text = item.title
    updateContent(item.content, item.hint)
    contentTextView.setOnClickListener(object : GKOnClickListener() {
      override fun onViewClicked(position: Int, view: View) {
        hideKeyboard()
        postCityEvent()
      }
    })
  }

  /**
   * Whitespace-only content counts as empty, so " " shows the hint in grey.
   */
  private fun updateContent(content: String?, hint: String?) {
    val hasContent = !content.isNullOrBlank()
    val textColor = if (hasContent) {
      R.color.common_color_ff00c77e
    } else {
      R.color.common_text_grey
    }
    contentTextView.setTextColor(ContextCompat.getColor(itemView.context, textColor))
    contentTextView.text = if (hasContent) content else hint
  }
}
