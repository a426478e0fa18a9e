/*
 * Header row of the search history list. Its clear icon posts a ClearHistoryKeyWordEvent on RxBus
 * with the row's adapter position, and any subscriber to that event does the clearing.
 */
package com.dorveria.handshake.feature.search.view.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.dorveria.handshake.R;
import com.dorveria.handshake.app.search.data.event.ClearHistoryKeyWordEvent;
import com.dorveria.handshake.common.GKOnClickListener;
import com.dorveria.handshake.common.model.bus.RxBus;
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder;

public final class HistoryKeyWordHeaderViewHolder extends BaseViewHolder {

    // region BindView

    private final ImageView mDeleteIcon = (ImageView) findView(R.id.image_clear_history);

    // endregion

    // region Lifecycle

    public HistoryKeyWordHeaderViewHolder(View itemView) {
        super(itemView);
    }

    // endregion

    // region Binding

    public void bindClearAction(final int position) {
        // The position is captured at bind time, so the adapter must call this again whenever the
        // row moves. Each call replaces the earlier listener.
        mDeleteIcon.setOnClickListener(new GKOnClickListener() {

            @Override
            protected void onViewClick(int viewId, View view) {
                RxBus.post(new ClearHistoryKeyWordEvent(position));
            }
        });
    }

    // endregion
}
