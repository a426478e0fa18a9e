/*
 * Base RecyclerView view holder that logs its creation and offers bind, attach, detach and recycle
 * hooks, each logging under the subclass's class name. RecyclerView does not call these hooks, so
 * an adapter must call them itself.
 */
package com.dorveria.handshake.common.view.viewholder;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

import com.dorveria.handshake.common.DebugLog;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    private final String logTag;

    public BaseViewHolder(View itemView) {
        super(itemView);
        logTag = this.getClass().getName();
        DebugLog.debug(logTag, "onCreateViewHolder");
    }

    /**
     * Both lookups search only this item's view, and the generic return type is cast to whatever
     * type the caller assigns.
     */
    protected final <T extends View> T findView(@IdRes int id) {
        return itemView.findViewById(id);
    }

    protected final <T extends View> T findViewById(@IdRes int id) {
        return itemView.findViewById(id);
    }

    public void onBind() {
        DebugLog.debug(logTag, "onBindViewHolder");
    }

    public void onAttach() {
        DebugLog.debug(logTag, "onViewAttachedToWindow");
    }

    public void onDetach() {
        DebugLog.debug(logTag, "onViewDetachedFromWindow");
    }

    public void onRecycle() {
        DebugLog.debug(logTag, "onViewRecycled");
    }
}
