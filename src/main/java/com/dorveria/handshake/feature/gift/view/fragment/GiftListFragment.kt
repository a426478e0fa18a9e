/*
 * Shows one page of gifts taken from the parent fragment. The page index comes from arguments, and
 * the gift list and checked id come from the parent when it implements GiftDataSource. Parent
 * updates either reload the page and refresh the changed ids, or move the selection, both through
 * the adapter installed in onInitViews.
 */
package com.dorveria.handshake.feature.gift.view.fragment

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.gift.view.GiftDataSource
import com.dorveria.handshake.feature.gift.view.adapter.GiftListAdapter

class GiftListFragment : FDFragment() {

    private var recyclerView: RecyclerView? = null
    /**
     * Stays -1 when the argument key is missing.
     */
    private var position = -1

    /**
     * Resolved on each access. With no parent, or a parent that is not a GiftDataSource, the page
     * falls back to an empty list.
     */
    private val drawerLayout: GiftDataSource?
        get() = parentFragment as? GiftDataSource

    override fun onReadArguments(bundle: Bundle?) {
        super.onReadArguments(bundle)
        arguments?.let {
            position = it.getInt(ARGS_KEY_POS, -1)
        }
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        recyclerView = findViewById(R.id.recycler_view) as RecyclerView?
        recyclerView?.setHasFixedSize(true)
        recyclerView?.adapter = GiftListAdapter(
            drawerLayout?.getGifts(position).orEmpty(),
            drawerLayout?.getCheckedGiftId(),
            parentFragment?.hashCode() ?: 0
        )
    }

    /**
     * Does nothing before onInitViews installs the adapter. The page list is reloaded before
     * refreshChangedGifts runs.
     */
    fun updateGiftIds(giftIds: Set<String>) {
        val adapter = recyclerView?.adapter as? GiftListAdapter
        if (adapter != null) {
            adapter.setGifts(drawerLayout?.getGifts(position).orEmpty())
            adapter.refreshChangedGifts(giftIds)
        }
    }

    fun updateGiftStatus(transactionId: String?, giftType: String?) {
        (recyclerView?.adapter as? GiftListAdapter)?.setSelectedGiftId(transactionId, giftType)
    }

    override fun getLayoutId(): Int {
        return R.layout.frg_gift_list
    }

    companion object Factory {
        private const val ARGS_KEY_POS = "pos_key"

        fun newInstance(position: Int): GiftListFragment {
            val args = Bundle()
            args.putInt(ARGS_KEY_POS, position)

            val fragment = GiftListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
