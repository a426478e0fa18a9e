/*
 * Renders one personal-center menu row from an ItemInfo and reports taps on the event bus. bind
 * stores the item's type, sets the title text and start icon, and shows or hides the badge.
 * bindBadge refreshes only the badge and keeps the stored type. The click listener is installed
 * once in init and reads whatever type the latest bind stored, so a tap before any bind, or after
 * binding an item whose type is null, posts nothing.
 */
package com.dorveria.handshake.feature.me.view.viewholder

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventBusHelper
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.module.personalcenter.controller.event.PositionEvent
import com.dorveria.handshake.core.mine.model.ItemBadge
import com.dorveria.handshake.core.mine.model.ItemInfo
import java.util.HashMap

class PersonalCenterItemViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val titleView: TextView? = itemView.findViewById(R.id.item_text_view)
    private val badgeView: TextView? = itemView.findViewById(R.id.badge_text_view)
    /**
     * Type of the most recently bound item, read by the click listener at tap time; null makes a
     * tap do nothing.
     */
    private var itemType: Int? = null

    init {
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View?) {
                // For type 8, an analytics event with one property is tracked before the position
                // event below is posted.
                if (itemType != null && itemType == 8) {
                    val properties = HashMap<String, Any>(1)
                    properties["element_content"] = "向好友推荐递爪"
                    AnalyticsTracker.track(
                        itemView,
                        "我的",
                        properties
                    )
                }
                itemType?.let {
                    EventBusHelper.post(PositionEvent(it))
                }
            }
        })
    }

    fun clearBadge() {
        // Removes only the badge's start icon; its text, colour and visibility stay as showBadge
        // last set them.
        badgeView?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
    }

    fun bind(itemInfo: ItemInfo?) {
        itemType = itemInfo?.type
        bindTitle(itemInfo)
        showBadge(itemInfo?.badge)
    }

    /**
     * Updates the badge alone, leaving the title and the stored item type from the last bind
     * untouched.
     */
    fun bindBadge(badge: ItemBadge?) {
        showBadge(badge)
    }

    /**
     * A null badge, or one whose isVisible is false, hides the view. Otherwise orange is used only
     * when isHighlighted is exactly true, so a null flag counts as not highlighted.
     */
    private fun showBadge(badge: ItemBadge?) {
        if (badgeView != null) {
            if (badge != null && badge.isVisible) {
                val colorId = if (badge.isHighlighted == true) {
                    R.color.orange
                } else {
                    R.color.article_text_light
                }
                badgeView.setTextColor(ContextCompat.getColor(badgeView.context, colorId))
                badgeView.text = badge.text
                // A null icon passes 0, which sets no drawable, so a recycled row does not keep
                // the previous item's icon.
                badgeView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    badge.icon ?: 0, 0, 0, 0
                )
                badgeView.visibility = View.VISIBLE
            } else {
                badgeView.visibility = View.GONE
            }
        }
    }

    private fun bindTitle(item: ItemInfo?) {
        if (titleView != null) {
            // The same 0 fallback clears a stale icon, and a null item also clears the title text.
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(item?.icon ?: 0, 0, 0, 0)
            titleView.text = item?.title
        }
    }

}
