/*
 * Base for swipe-refresh list screens whose data comes from a subclass-supplied
 * MaskedBallDetailDataHelper. refreshViews runs the subclass setup hooks in a fixed order and then
 * sets the header: it is shown only while the helper has no topic detail. setupPlaceholderClick
 * either loads the user's application or posts a CountEvent, and it does so only after a subclass
 * has enabled chat.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.controller.helper.MaskedBallHelper
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallDetailDataHelper
import com.dorveria.handshake.feature.maskedball.model.event.CountEvent

abstract class MaskedBallListFragment<A : RecyclerView.Adapter<BaseViewHolder>> : FDSwipeRefreshListFragment<A>() {

    private var headerLayout: ConstraintLayout? = null
    /**
     * Starts as false, so setupPlaceholderClick does nothing until a subclass calls
     * setChatEnabled(true).
     */
    private var chatEnabled = false

    protected fun setChatEnabled(enabled: Boolean) {
        chatEnabled = enabled
    }

    protected abstract fun getDetailDataHelper(): MaskedBallDetailDataHelper

    protected abstract fun setupAdapter()

    protected abstract fun setupPlaceholder()

    protected abstract fun setupListeners()

    /**
     * A null topicDetail shows the header; any loaded detail hides it. If the layout has no
     * header, both branches do nothing.
     */
    private fun updateHeaderVisibility() {
        if (getDetailDataHelper().topicDetail == null) {
            headerLayout?.visibility = View.VISIBLE
        } else {
            headerLayout?.visibility = View.GONE
        }
    }

    /**
     * The order is adapter, placeholder, loading state, header, listeners, so listeners are
     * attached only after the other steps have run.
     */
    protected fun refreshViews() {
        setupAdapter()
        setupPlaceholder()
        onLoadingChanged()
        updateHeaderVisibility()
        setupListeners()
    }

    override fun onInitViews(bundle: Bundle?) {
        super.onInitViews(bundle)
        // Must run before refreshViews can change the header; until then headerLayout is null.
        headerLayout = findView(R.id.header_layout) as ConstraintLayout?
    }

    /**
     * If an application exists but its code is null, nothing happens. With no application, a
     * CountEvent carrying this fragment's hash id goes to the bus.
     */
    protected fun setupPlaceholderClick() {
        if (!chatEnabled) return
        if (getDetailDataHelper().hasApplication()) {
            getDetailDataHelper().getApplicationCode()?.let {
                // Opens the application with the "chat_details" source tag, the helper's current
                // status and true as the last flag.
                MaskedBallHelper.loadApplication(this, it, getDetailDataHelper().getApplicationStatus(), "chat_details", true)
            }
        } else {
            RxBus.post(CountEvent(getHashId()))
        }
    }

    protected abstract fun onLoadingChanged()

}
