/*
 * Sets text on a TextView and routes all string content through HtmlColorizer.INSTANCE.toSpanned()
 * before display. Work is skipped when the view is null, and resource ids are resolved to strings
 * first. The other text setters are aliases of setTextSafe() or setTextRes().
 */
package com.dorveria.handshake.common.html;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

public final class TextViewUtils {
    public static void setTextSafe(TextView textView, String text) {
        if (textView != null) {
            textView.setText(HtmlColorizer.INSTANCE.toSpanned(text));
        }
    }

    public static void setTextRes(TextView textView, int resId) {
        if (textView != null) {
            try {
                setTextSafe(textView, textView.getResources().getString(resId));
            } catch (Resources.NotFoundException e) {
            }
        }
    }

    public static void setText(TextView textView, String text) {
        setTextSafe(textView, text);
    }

    public static void setText(TextView textView, int resId) {
        setTextRes(textView, resId);
    }

    public static void setHtmlText(TextView textView, String html) {
        setTextSafe(textView, html);
    }

    public static void load(TextView textView, String text) {
        setTextSafe(textView, text);
    }

    public static void setBoltText(TextView textView, int resId) {
        setTextRes(textView, resId);
        if (textView != null) {
            // Bold is applied to the current typeface even when the string lookup failed.
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        }
    }

    public static void setTextColorResource(TextView textView, int colorResId) {
        // Unlike the text setters, this needs a non-null textView.
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), colorResId));
    }

    public static void setTextColorRes(TextView textView, int colorResId) {
        setTextColorResource(textView, colorResId);
    }
}
