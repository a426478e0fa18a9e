/*
 * Builds a fixed three-row page: a video row, a cupid list row and an application form row, each
 * tagged with its ViewType ordinal. updateItems runs at construction and fills the rows in that
 * order. onCreateViewHolder maps the ordinal back to a ViewType to inflate the matching layout.
 * onBindViewHolder gives each holder its part of the MentorBoardData: the first loveTopList entry,
 * the cupidConfigList, or the guestApplication together with pageId.
 */
package com.dorveria.handshake.feature.blinddate.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseItemAdapter
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.blinddate.view.viewholder.CupidListViewHolder
import com.dorveria.handshake.feature.blinddate.view.viewholder.GuestApplicationFormViewHolder
import com.dorveria.handshake.feature.blinddate.view.viewholder.GuestApplicationVideoViewHolder
import com.dorveria.handshake.board.data.MentorBoardData

class GuestApplicationAdapter(
    private val guestApplicationDataHelper: MentorBoardData,
    private val pageId: Int
) : BaseItemAdapter<GuestApplicationAdapter.GuestApplicationItem, BaseViewHolder>() {

    init {
        // Fills the rows at construction, so the item list is set before any binding happens.
        updateItems()
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Holders are cast with as?, so an unexpected holder type, or an unknown view type that
        // decodes to null, is skipped without binding.
        when (ViewType.fromOrdinal(holder.itemViewType)) {
            ViewType.VIDEO -> {
                (holder as? GuestApplicationVideoViewHolder)?.updateView(
                    guestApplicationDataHelper.loveTopList?.getOrNull(0)
                )
            }
            ViewType.CUPID_LIST -> {
                (holder as? CupidListViewHolder)?.bind(
                    guestApplicationDataHelper.cupidConfigList
                )
            }
            ViewType.APPLICATION_FORM -> {
                (holder as? GuestApplicationFormViewHolder)?.updateView(
                    guestApplicationDataHelper.guestApplication, pageId
                )
            }
            else -> { }
        }
    }

    override fun updateItems() {
        items = arrayListOf<GuestApplicationItem>().apply {
            add(GuestApplicationItem(ViewType.VIDEO))
            add(GuestApplicationItem(ViewType.CUPID_LIST))
            add(GuestApplicationItem(ViewType.APPLICATION_FORM))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (ViewType.fromOrdinal(viewType)) {
            ViewType.VIDEO -> {
                GuestApplicationVideoViewHolder(
                    LayoutUtils.inflate3(
                        R.layout.item_guest_apply_list_video, parent
                    )
                )
            }
            ViewType.CUPID_LIST -> {
                CupidListViewHolder(
                    LayoutUtils.inflate3(
                        R.layout.item_guest_apply_gift_list_layout, parent
                    )
                )
            }
            ViewType.APPLICATION_FORM -> {
                GuestApplicationFormViewHolder(
                    LayoutUtils.inflate3(
                        R.layout.item_guest_apply_form, parent
                    )
                )
            }
            else -> {
                // A view type outside the enum's range falls back to a generic LayoutViewHolder.
                LayoutViewHolder(parent)
            }
        }
    }

    class GuestApplicationItem(private val viewType: ViewType) : BaseItemAdapter.Item() {

        /**
         * The enum ordinal serves as the RecyclerView view type, and fromOrdinal turns it back
         * into the enum.
         */
        override fun getViewType(): Int = viewType.ordinal

    }

    enum class ViewType {
        VIDEO,
        CUPID_LIST,
        APPLICATION_FORM;

        companion object {
            fun fromOrdinal(index: Int): ViewType? {
                // Returns null for negative or too-large values. For example, with three
                // constants, 3 gives null and 2 gives APPLICATION_FORM.
                return if ((index < 0) || (values().size <= index)) {
                    null
                } else {
                    values()[index]
                }
            }
        }
    }

}
