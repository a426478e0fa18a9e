/*
 * Binds one hot-word row: it shows the keyword, registers tracking extras that include its 1-based
 * rank, and on click posts a trimmed SearchKeyWordEvent tagged "guess" on RxBus.
 */
package com.dorveria.handshake.feature.search.view.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorveria.handshake.R;
import com.dorveria.handshake.modules.search.data.event.SearchKeyWordEvent;
import com.dorveria.handshake.tracking.SensorsEventParams;
import com.dorveria.handshake.analytics.SensorsTracker;
import com.dorveria.handshake.common.GKOnClickListener;
import com.dorveria.handshake.common.model.bus.RxBus;
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder;

import java.util.HashMap;
import java.util.Map;

public final class HotWordSearchViewHolder extends BaseViewHolder {

    // region BindView

    private final TextView mKeyWordText = (TextView) findView(R.id.text_hot_keyword);

    // endregion

    // region Lifecycle

    public HotWordSearchViewHolder(View itemView) {
        super(itemView);
    }

    // endregion

    // region Binding

    public void bind(final int position, final String keyword, SensorsEventParams trackerHelper,
            int index) {
        mKeyWordText.setText(keyword);

        Map<String, Object> extra = new HashMap<>();
        extra.put("element_content", "搜索发现");
        extra.put("category_content", keyword);
        // index is zero-based and the tracked order is one-based: index 0 gives "1" and index 4
        // gives "5". It is separate from position, which only goes into the click event.
        extra.put("order_content", String.format("%s", index + 1));
        // trackerHelper is supplied on each bind rather than held by the holder.
        SensorsTracker.track(mKeyWordText, trackerHelper, extra);

        mKeyWordText.setOnClickListener(new GKOnClickListener() {

            @Override
            protected void onViewClick(int viewId, View view) {
                // Null or blank keywords post nothing. Otherwise surrounding spaces are dropped,
                // so " jobs " is searched as "jobs".
                if (keyword == null || TextUtils.isEmpty(keyword.trim())) {
                    return;
                }
                RxBus.post(new SearchKeyWordEvent(position, keyword.trim(), "guess"));
            }
        });
    }

    // endregion


}
