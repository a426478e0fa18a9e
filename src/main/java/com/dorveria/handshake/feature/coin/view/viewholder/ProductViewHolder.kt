/*
 * Binds one coin product row: the coin count, an optional bonus breakdown, the price in yuan and a
 * selected state that holds when the product's name matches the selected product's. Tapping the
 * row posts a PageProductEvent with the constructor's type and the product on RxBus.
 */
package com.dorveria.handshake.feature.coin.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorveria.handshake.R
import com.dorveria.handshake.billing.model.CoinProduct
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.coin.view.dialogfragment.PageProductEvent
import com.dorveria.handshake.app.font.FontHelper

/**
 * The type is never read while binding; it is only forwarded in the click event.
 */
class ProductViewHolder(itemView: View, private val type: Int) : BaseViewHolder(itemView) {

    private val selectIcon: ImageView? = findView(R.id.product_voice_select)
    private val countText: TextView? = findView(R.id.product_voice_count)
    private val discountLayout: ConstraintLayout? = findView(R.id.product_voice_countinfo_layout)

    private val remainText: TextView? = findView(R.id.product_voice_remain)
    private val discountText: TextView? = findView(R.id.product_voice_discount)
    private val moneyText: TextView? = findView(R.id.product_voice_money)

    init {
        countText?.let {
            FontHelper.applyFont(it, "arial-rounded-bold.ttf")
        }

        discountText?.let {
            FontHelper.applyFont(it, "arial-rounded-bold.ttf")
        }
    }

    fun bind(product: CoinProduct?, selectedProduct: CoinProduct?) {
        // A product with a null or empty name is never selected, so two unnamed products cannot
        // both match.
        val isSelected = !product?.name.isNullOrEmpty() && product?.name == selectedProduct?.name
        selectIcon?.isSelected = isSelected
        val coin = product?.coin
        countText?.text = "${coin ?: "--"}"
        val bonus = product?.bonus ?: 0
        if (bonus > 0) {
            discountLayout?.visibility = View.VISIBLE
            // The remaining amount is the total coins minus the bonus: coin 120 with bonus 20
            // shows 100 and 20. A null coin counts as 0 here.
            remainText?.text = "${(coin ?: 0) - bonus}"
            discountText?.text = "$bonus"
        } else {
            discountLayout?.visibility = View.GONE
        }
        val price = product?.price
        // The price is in hundredths, so a price of 600 shows ¥6.00.
        moneyText?.text = if (price == null) "¥--" else String.format("¥%.2f", price / 100f)
        moneyText?.isSelected = isSelected
        // The listener is replaced on every bind, so a recycled holder always posts the product it
        // currently shows.
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                RxBus.post(PageProductEvent(type, product))
            }
        })
    }
}
