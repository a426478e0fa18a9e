/*
 * View holder that paints one background view with a theme color resolved against the item view.
 */
package com.dorveria.handshake.common.view.viewholder;

import android.view.View;

import com.dorveria.handshake.R;
import com.dorveria.handshake.feature.maskedball.model.chat.ThemeColorKt;

public final class ColorViewHolder extends BaseViewHolder {

    /**
     * Field initializers run after super(itemView), so itemView is already set here.
     */
    private View backgroundView = findView(R.id.background_view);

    public ColorViewHolder(View itemView) {
        super(itemView);
    }

    public void bindColor(int color) {
        Integer rgb = ThemeColorKt.resolveColor(itemView, color);
        if (rgb != null) {
            backgroundView.setBackgroundColor(rgb);
        }
    }
}
