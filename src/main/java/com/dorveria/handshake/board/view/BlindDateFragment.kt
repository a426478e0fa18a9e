/*
 * Supplies FDFragment with this page's layout resource and back-button id. newInstance only calls
 * the no-argument constructor, so it passes no arguments.
 */
package com.dorveria.handshake.board.view

import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.fragment.FDFragment

class BlindDateFragment: FDFragment() {

    companion object BlindDateFragmentFactory {
        fun newInstance(): BlindDateFragment {
            return BlindDateFragment()
        }
    }

    @LayoutRes
    override fun getLayoutId(): Int = R.layout.fragment_blind_date

    @IdRes
    override fun getBackButtonId(): Int = R.id.bt_back
}
