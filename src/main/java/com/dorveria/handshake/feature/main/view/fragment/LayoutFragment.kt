/*
 * Fragment whose only customization is supplying R.layout.layout_fragment to FDFragment, created
 * through the companion factory.
 */
package com.dorveria.handshake.feature.main.view.fragment

import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.fragment.FDFragment

class LayoutFragment : FDFragment() {

    companion object Factory {

        fun newInstance(): LayoutFragment {
            return LayoutFragment()
        }

        // Other names callers use for this factory.
        val FACTORY: Factory get() = this

        /**
         * Alias of newInstance, so each call returns a fresh instance.
         */
        fun create(): LayoutFragment = newInstance()

    }

    protected override fun getLayoutId(): Int = R.layout.layout_fragment

}
