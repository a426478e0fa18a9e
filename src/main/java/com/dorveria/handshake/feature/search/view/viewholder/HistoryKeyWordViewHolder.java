/*
 * Binds one history keyword row: it shows the keyword, registers tracking data for the row through
 * SensorsTracker, and wires two clicks that post events on RxBus. Tapping the text posts a
 * SearchKeyWordEvent tagged with the source "history"; tapping the delete icon posts a
 * RemoveHistoryKeyWordEvent. The tracking parameters come from the constructor and are shared by
 * every bind of this holder.
 */
package com.dorveria.handshake.feature.search.view.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorveria.handshake.R;
import com.dorveria.handshake.app.search.data.event.RemoveHistoryKeyWordEvent;
import com.dorveria.handshake.modules.search.data.event.SearchKeyWordEvent;
import com.dorveria.handshake.tracking.SensorsEventParams;
import com.dorveria.handshake.analytics.SensorsTracker;
import com.dorveria.handshake.common.GKOnClickListener;
import com.dorveria.handshake.common.model.bus.RxBus;
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder;

import java.util.HashMap;

public final class HistoryKeyWordViewHolder extends BaseViewHolder {

    // region BindView

    private final TextView mKeyWordText = (TextView) findView(R.id.text_history_keyword);

    private final ImageView mDeleteIcon = (ImageView) findView(R.id.image_delete);

    // endregion

    // region ViewHelper
    private final SensorsEventParams mTrackerHelper;

    // endregion

    // region Lifecycle

    public HistoryKeyWordViewHolder(View itemView, SensorsEventParams trackerHelper) {
        super(itemView);
        mTrackerHelper = trackerHelper;
    }

    // endregion

    // region Binding

    public void bind(final int position, final String keyword) {
        mKeyWordText.setText(keyword);
        // Extras sent with the tracking call: a fixed element label for the history section, with
        // the keyword itself as the category.
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("element_content", "历史搜索");
        extra.put("category_content", keyword);
        SensorsTracker.track(mKeyWordText, mTrackerHelper, extra);

        // position and keyword are captured at bind time, and setOnClickListener replaces the
        // previous listener, so a recycled holder posts only its latest values.
        mKeyWordText.setOnClickListener(new GKOnClickListener() {

            @Override
            protected void onViewClick(int viewId, View view) {
                RxBus.post(new SearchKeyWordEvent(position, keyword, "history"));
            }
        });

        mDeleteIcon.setOnClickListener(new GKOnClickListener() {
            @Override
            protected void onViewClick(int viewId, View view) {
                RxBus.post(new RemoveHistoryKeyWordEvent(position, keyword));
            }
        });
    }

    // endregion


}
