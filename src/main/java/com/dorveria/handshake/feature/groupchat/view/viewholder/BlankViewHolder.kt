/*
 * Holds an item view with no bindings beyond what BaseViewHolder provides.
 */
package com.dorveria.handshake.feature.groupchat.view.viewholder

import android.view.View
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

@Suppress("unused")
class BlankViewHolder(itemView: View) : BaseViewHolder(itemView)
