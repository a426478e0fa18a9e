/*
 * Builds the list shown when a search finds nothing. The first row shows the searched keyword as a
 * no-result message. A second row lists hot words, but only if some were passed in. The list is
 * filled once, from constructor values, when the adapter is created. Each row's view type is its
 * ItemType ordinal: onCreateViewHolder maps that ordinal to a holder class, and onBindViewHolder
 * casts the holder back to feed it the row's data.
 */
package com.dorveria.handshake.search.adapter2

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.maskedballsearch.view.viewholder.MaskedBallHotWordListViewHolder
import com.dorveria.handshake.feature.search.view.viewholder.NoResultVH
import com.dorveria.handshake.tracking.SensorsEventParams

class SearchResultAdapter(
    private val keyword: String?,
    private val hotWords: List<String>?, private val pageId: Int,
    private val saAppViewScreenHelper: SensorsEventParams) : RecyclerView.Adapter<BaseViewHolder>() {
  private val items: MutableList<ItemInfo> = mutableListOf()

  /**
   * The list must be filled before RecyclerView first calls getItemCount, so it is built during
   * construction.
   */
  init {
    buildItems()
  }

  override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
    val info = items[position]
    when (info.type) {
      // Each branch uses a safe cast, so a holder of another class (such as the fallback
      // LayoutViewHolder) is left unbound rather than throwing.
      ItemType.KW_NOT_FOUND -> {
        (holder as? NoResultVH)?.bindKeyword(info.text)
      }
      ItemType.HOT_WORD -> {
        (holder as? MaskedBallHotWordListViewHolder)?.bindWords(info.hotWords)
      }
    }
  }

  /**
   * Always adds the keyword row first, even when keyword is null, and adds the hot-word row only
   * for a non-null, non-empty list, so the count is 1 or 2; it does not notify observers, so
   * calling it later needs a separate notify.
   */
  fun buildItems() {
    items.clear()
    items.add(ItemInfo(ItemType.KW_NOT_FOUND, keyword))
    if (!hotWords.isNullOrEmpty()) {
      items.add(ItemInfo(ItemType.HOT_WORD, hotWords = hotWords))
    }
  }

  override fun getItemCount(): Int {
    return items.size
  }

  override fun getItemViewType(position: Int): Int {
    // KW_NOT_FOUND maps to 0 and HOT_WORD to 1; onCreateViewHolder matches on the same ordinals,
    // so reordering the enum keeps both sides consistent.
    return items[position].type.ordinal
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
    // Any view type other than the two ordinals falls back to a LayoutViewHolder built from the
    // parent.
    return when (viewType) {
      ItemType.KW_NOT_FOUND.ordinal -> NoResultVH(LayoutInflaterUtils.inflate(R.layout.stem_view_holder_no_result, parent))
      ItemType.HOT_WORD.ordinal -> {
        val itemView: View = LayoutInflaterUtils.inflate(R.layout.stem_view_holder_hot_words, parent)
        itemView.setBackgroundResource(R.color.pale_grey_four)
        MaskedBallHotWordListViewHolder(itemView, pageId, saAppViewScreenHelper)
      }
      else -> LayoutViewHolder(parent)
    }
  }

  private class ItemInfo(val type: ItemType, val text: String? = null, val hotWords: List<String>? = null)

  enum class ItemType {
    KW_NOT_FOUND,
    HOT_WORD
  }
}
