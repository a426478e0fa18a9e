/*
 * View holder with no behavior beyond the base logging. Its ViewGroup constructor inflates
 * item_layout into the parent and passes the result on.
 */
package com.dorveria.handshake.common.view.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.dorveria.handshake.R;
import com.dorveria.handshake.common.html.LayoutUtils;

public final class LayoutViewHolder extends BaseViewHolder {

    public LayoutViewHolder(View itemView) {
        super(itemView);
    }

    public LayoutViewHolder(ViewGroup parent) {
        this(LayoutUtils.inflate(
                R.layout.item_layout,
                parent
        ));
    }
}
