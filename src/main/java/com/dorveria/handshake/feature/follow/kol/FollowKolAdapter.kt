/*
 * Shows recommended people as rows, each with a follow toggle, and keeps the chosen ids in a set
 * that the rows read their checked state from. setKols fills the rows and marks every person who
 * has an id as chosen. A tap on a toggle flips that id in the set and rebinds only that row.
 * followedKolIds hands out a copy of the chosen ids in the order they were added.
 */
package com.dorveria.handshake.feature.follow.kol

import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.RecommendedKol
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.adapter.BaseRecyclerAdapter
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

/**
 * The recommended people, each with a follow toggle; all start chosen. followedKolIds gives the
 * chosen ids.
 */
class FollowKolAdapter : BaseRecyclerAdapter<FollowKolAdapter.KolViewHolder>() {

    /**
     * Rows in display order; a binding position indexes straight into this list.
     */
    private val kols = ArrayList<RecommendedKol>()
    /**
     * A linked set keeps the order of choosing and collapses duplicate ids into one entry.
     */
    private val chosenIds = LinkedHashSet<String>()

    fun setKols(list: List<RecommendedKol>?) {
        kols.clear()
        chosenIds.clear()
        list?.forEach { kol ->
            kols.add(kol)
            // A person without an id is still shown but is never chosen, and tapping their toggle
            // does nothing.
            kol.id?.let { chosenIds.add(it) }
        }
    }

    /** Unchooses everyone. */
    fun clearKols() {
        chosenIds.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns a copy, so later toggles don't change a set the caller already holds.
     */
    fun followedKolIds(): Set<String> = LinkedHashSet(chosenIds)

    /** Rebinds every row so the decoration's new offset applies. */
    fun onLayoutChanged() {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = kols.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KolViewHolder =
        KolViewHolder(LayoutUtils.inflate(R.layout.item_follow_kol, parent))

    override fun onBindViewHolder(viewHolder: KolViewHolder, position: Int) {
        super.bindHolder(viewHolder, position)
        val kol = kols[position]
        // A null id is never in the set, so rows for people without an id show unchecked.
        viewHolder.bind(kol, chosenIds.contains(kol.id))
        viewHolder.followView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View?) {
                val kolId = kol.id ?: return
                // remove returns false when the id was not chosen, so the id is added instead. For
                // example, chosen {a, b}: a tap on a gives {b}, and a second tap gives {b, a}.
                if (!chosenIds.remove(kolId)) chosenIds.add(kolId)
                // The holder's position at tap time is used, not the captured position, because
                // the row may have moved since it was bound.
                notifyItemChanged(viewHolder.adapterPosition)
            }
        })
    }

    class KolViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val avatarView: ImageView? = findView(R.id.image_view_avatar)
        private val nameView: TextView? = findView(R.id.text_view_name)
        private val introView: TextView? = findView(R.id.text_view_intro)
        val followView: CheckedTextView? = findView(R.id.check_view_follow)

        fun bind(kol: RecommendedKol, chosen: Boolean) {
            avatarView?.let { ImageLoader.getInstance().displayImage(kol.avatar, it) }
            nameView?.text = kol.name
            introView?.text = kol.intro
            followView?.isChecked = chosen
        }
    }
}
