/*
 * RecyclerView adapter over a ProductSelection. onCreateViewHolder inflates item_product into a
 * ProductViewHolder that gets colSize. onBindViewHolder hands the holder each product along with
 * the model's selected product.
 */
package com.dorveria.handshake.module.coin.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.billing.model.CoinProduct
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.coin.view.viewholder.ProductViewHolder
import com.dorveria.handshake.module.coin.model.data.ProductSelection
import com.dorveria.handshake.tracking.SensorsEventParams as SaAppViewScreenHelper

class ProductAdapter(private val model: ProductSelection?,
                     private val colSize: Int,
                     saAppViewScreenHelper: SaAppViewScreenHelper) : BaseDataAdapter<CoinProduct, ProductViewHolder>(model, saAppViewScreenHelper) {
    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        // The selection is read again on every bind, so a row shows a new choice only after it is
        // rebound. With a null model the holder receives null as the selection.
        holder.bind(getItem(position).value, model?.selectedProduct)
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ProductViewHolder {
        val itemView = LayoutInflaterUtils.inflate(R.layout.item_product, parent)
        return ProductViewHolder(itemView, colSize)
    }
}
