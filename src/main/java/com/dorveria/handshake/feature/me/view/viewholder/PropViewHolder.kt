/*
 * Binds one shop prop card from a ShopItem: background, name with a capped count, description,
 * subtitle and a price area. The item's name chooses the card background. In updateActionButton it
 * also decides whether the price view shows a fixed value label, a buy button or nothing. The buy
 * button posts BuyTimeCardEvent on RxBus with the holder's propId. Every view is nullable, and
 * each step skips views the layout lacks.
 */
package com.dorveria.handshake.feature.me.view.viewholder

import android.graphics.Typeface
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.setStringRes
import com.dorveria.handshake.common.html.toColorArg
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.model4.ShopItem
import com.dorveria.handshake.profile.event.BuyTimeCardEvent

/**
 * propId is fixed per holder and is sent unchanged in each buy event, whatever item is bound
 * later.
 */
class PropViewHolder(view: View, private val propId: Int) : BaseViewHolder(view) {

    private val cardLayout: ConstraintLayout? = findView(R.id.prop_card_layout)
    private val nameTextView: TextView? = findView(R.id.prop_name_text_view)
    private val priceTextView: TextView? = findView(R.id.prop_price_text_view)
    private val descTextView: TextView? = findView(R.id.prop_desc_text_view)
    private val subtitleTextView: TextView? = findView(R.id.prop_subtitle_text_view)

    fun bindProp(shopItem: ShopItem?) {
        cardLayout?.setBackgroundResource(getCardBackgroundRes(shopItem))

        // Name and count are joined with ×. A num of 1200 gives "×999+", and 0 or null gives "×0".
        // A null item leaves the name null.
        nameTextView?.text = shopItem?.let {
            "${it.name} ×${formatCount(it.num)}"
        }

        updateActionButton(shopItem)

        descTextView?.text = shopItem?.intro

        // Fills a string template with a color argument and howToGet, using an empty string when
        // the item or the field is null.
        subtitleTextView?.setStringRes(R.string.prop_sub_title_template, toColorArg(R.color.cxi_text_light), shopItem?.howToGet ?: "")

    }

    /**
     * Unknown names and a null item fall back to a plain color resource, which
     * setBackgroundResource accepts as well as a drawable.
     */
    private fun getCardBackgroundRes(shopItem: ShopItem?): Int {
        return when(shopItem?.name) {
            "抢座卡" -> R.drawable.shape_prop_card_bacg_1
            "头像卡" -> R.drawable.shape_prop_card_bacg_3
            "加时卡" -> R.drawable.shape_prop_card_bacg_2
            else -> R.color.cxi_common
        }
    }

    private fun updateActionButton(shopItem: ShopItem?) {
        // Copying to a local val checks the nullable property once and smart-casts it for the rest
        // of the method.
        val priceTextView = this.priceTextView ?: return
        when {
            // Each visible branch resets background, icon, text style, text and listener, because
            // a recycled view may still carry the other branch's settings.
            shopItem?.name == "抢座卡" -> {
                priceTextView.background = null
                priceTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                applyNormalStyle()
                priceTextView.text = "价值 ¥6.00"
                priceTextView.visibility = View.VISIBLE
                priceTextView.setOnClickListener(null)
            }
            // The buy button shows only for this item while isOnSold is true. An unsold one falls
            // through to the hidden case.
            shopItem != null && shopItem.name == "加时卡" && shopItem.isOnSold -> {
                priceTextView.setBackgroundResource(R.drawable.shape_buy_time_card_btn_c)
                priceTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.cxi_time_icon20, 0, 0, 0)
                applyHighlightStyle()
                priceTextView.text = "购买"
                priceTextView.visibility = View.VISIBLE
                priceTextView.setOnClickListener(object : GKOnClickListener() {
                    override fun onViewClicked(buttonId: Int, target: View?) {
                        RxBus.post(BuyTimeCardEvent(propId, "道具"))
                    }
                })
            }
            else -> {
                priceTextView.visibility = View.GONE
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun applyHighlightStyle() {
        val priceTextView = this.priceTextView ?: return
        // From API 23 one text appearance style is applied. Older versions set color, pixel size
        // and bold typeface by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            priceTextView.setTextAppearance(R.style.cxi_buy_time_card_btn_c_text)
        } else {
            priceTextView.setTextColor(ContextCompat.getColor(priceTextView.context, R.color.text_yellow))
            priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, priceTextView.context.resources.getDimensionPixelOffset(R.dimen.cxi_text_h3).toFloat())
            priceTextView.typeface = Typeface.DEFAULT_BOLD
        }
    }

    @Suppress("DEPRECATION")
    private fun applyNormalStyle() {
        val priceTextView = this.priceTextView ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            priceTextView.setTextAppearance(R.style.cxi_text_body3)
        } else {
            priceTextView.setTextColor(ContextCompat.getColor(priceTextView.context, R.color.cxi_text_hint))
            priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, priceTextView.context.resources.getDimensionPixelOffset(R.dimen.cxi_text_body3).toFloat())
            priceTextView.typeface = Typeface.DEFAULT
        }
    }

    /**
     * Clamps the count for display: -5 gives "0", 42 gives "42" and 1000 gives "999+".
     */
    private fun formatCount(num: Int?): String {
        return when {
            num == null || num <= 0 -> "0"
            num > 999 -> "999+"
            else -> num.toString()
        }
    }

}
