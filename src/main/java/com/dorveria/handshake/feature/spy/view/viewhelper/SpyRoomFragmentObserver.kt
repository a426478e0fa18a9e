/*
 * Base class for the spy room view helpers. In onCreate it fetches the SpyViewModel scoped to the
 * observed fragment. Without a fragment the lateinit field stays unset and reading it would throw,
 * so subclasses check hasViewModel before touching it.
 */
package com.dorveria.handshake.feature.spy.view.viewhelper

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.dorveria.handshake.feature.blinddate.model.helper.FdFragmentObserver
import com.dorveria.handshake.feature.spy.model.viewmodel.SpyViewModel

open class SpyRoomFragmentObserver : FdFragmentObserver() {
    protected lateinit var spyRoomDetailViewModel: SpyViewModel

    protected fun hasViewModel(): Boolean {
        return ::spyRoomDetailViewModel.isInitialized
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)

        val fragment = fragment
        if (fragment != null) {
            spyRoomDetailViewModel = ViewModelProvider(fragment).get(SpyViewModel::class.java)
        }
    }
}
