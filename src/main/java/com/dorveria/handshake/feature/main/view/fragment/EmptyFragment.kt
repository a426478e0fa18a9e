/*
 * A fragment that only inflates the empty layout; create() returns a new instance with no
 * arguments.
 */
package com.dorveria.handshake.feature.main.view.fragment

import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.fragment.FDFragment

class EmptyFragment : FDFragment() {

    override fun getLayoutId() = R.layout.fragment_empty

    companion object {

        fun create() = EmptyFragment()

    }

}
