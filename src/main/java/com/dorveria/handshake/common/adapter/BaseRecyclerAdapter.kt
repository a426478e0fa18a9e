/*
 * Base for RecyclerView adapters that logs each view and adapter lifecycle callback under the
 * concrete adapter's class name. Attach, detach and recycle events are passed on to the matching
 * BaseViewHolder hooks after the RecyclerView default runs. Binding goes through bindHolder, which
 * subclasses must call themselves.
 */
package com.dorveria.handshake.common.adapter

import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

abstract class BaseRecyclerAdapter<VH : BaseViewHolder> : RecyclerView.Adapter<VH>() {

    /**
     * javaClass is the runtime subclass, so log lines name the concrete adapter rather than this
     * base class.
     */
    private val className = javaClass.name

    /**
     * This is not an override of onBindViewHolder: it runs only where a subclass calls it, and an
     * override that skips super also skips the holder's onBind.
     */
    open fun bindHolder(viewHolder: VH, position: Int) {
        DebugLog.debug(className, "onBindViewHolder: ${viewHolder.javaClass.name}, $position")
        viewHolder.onBind()
    }

    override fun onViewAttachedToWindow(viewHolder: VH) {
        super.onViewAttachedToWindow(viewHolder)
        DebugLog.debug(className, "onViewAttachedToWindow: ${viewHolder.javaClass.name}")
        viewHolder.onAttach()
    }

    override fun onViewDetachedFromWindow(viewHolder: VH) {
        super.onViewDetachedFromWindow(viewHolder)
        DebugLog.debug(className, "onViewDetachedFromWindow: ${viewHolder.javaClass.name}")
        viewHolder.onDetach()
    }

    override fun onViewRecycled(viewHolder: VH) {
        super.onViewRecycled(viewHolder)
        DebugLog.debug(className, "onViewRecycled: ${viewHolder.javaClass.name}")
        viewHolder.onRecycle()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        DebugLog.debug(className, "onAttachedToRecyclerView: ${recyclerView.javaClass.name}")
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        DebugLog.debug(className, "onDetachedFromRecyclerView: ${recyclerView.javaClass.name}")
    }

    /**
     * Logs and then returns the RecyclerView default; returning true instead would let a holder
     * with transient state be recycled anyway.
     */
    override fun onFailedToRecycleView(viewHolder: VH): Boolean {
        DebugLog.debug(className, "onFailedToRecycleView: ${viewHolder.javaClass.name}")
        return super.onFailedToRecycleView(viewHolder)
    }
}
