/*
 * Wraps its inflated view and binds no data.
 */
package com.dorveria.handshake.feature.groupchat.view.viewholder

import android.view.View
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class PlaceholderViewHolder(itemView: View) : BaseViewHolder(itemView)
