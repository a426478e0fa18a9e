package com.dorveria.handshake.common.html;

import android.content.res.Resources;
import android.widget.TextView;

public final class TextViewUtils {
    /**
     * Does nothing for a null TextView. The text is always shown through HtmlColorizer's spanned
     * form.
     */
    public static void setTextSafe(TextView textView, String text) {
        if (textView != null) {
            textView.setText(HtmlColorizer.INSTANCE.toSpanned(text));
        }
    }

    public static void setTextRes(TextView textView, int resId) {
        if (textView != null) {
            // An unknown resId leaves the current text unchanged.
            try {
                setTextSafe(textView, textView.getResources().getString(resId));
            } catch (Resources.NotFoundException e) {
            }
        }
    }
}
