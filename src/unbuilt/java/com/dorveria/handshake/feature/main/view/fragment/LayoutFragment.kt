package com.dorveria.handshake.feature.main.view.fragment

import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.fragment.FDFragment

class LayoutFragment : FDFragment() {

    companion object Factory {

        fun newInstance(): LayoutFragment {
            return LayoutFragment()
        }

    }

    /**
     * Inflates layout_fragment and adds nothing beyond FDFragment.
     */
    protected override fun getLayoutId(): Int = R.layout.layout_fragment

}
