/*
 * Adds an abstract refresh hook to RecyclerPagerAdapter; InfinitePagerAdapter forwards it inward.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import androidx.recyclerview.widget.RecyclerView

abstract class SimplePagerAdapter<VH : RecyclerView.ViewHolder>(logTag: String) : RecyclerPagerAdapter<VH>(logTag) {

    abstract fun refresh()
}
