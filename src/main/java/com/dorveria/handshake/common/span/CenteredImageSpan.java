/*
 * An ImageSpan that sets its own vertical position for baseline and center alignment. It keeps the
 * drawable under a weak reference, so draw() reuses it while it stays reachable instead of calling
 * getDrawable() on every draw.
 */
package com.dorveria.handshake.common.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

@SuppressWarnings("unused")
public final class CenteredImageSpan extends ImageSpan {

    private WeakReference<Drawable> cachedDrawable;

    public CenteredImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    public CenteredImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    @SuppressWarnings("ConstantConditions")
    private Drawable resolveDrawable() {
        Drawable drawable = null;
        // A cleared or never-set reference falls through to getDrawable(), and the reference is
        // then refilled.
        if (cachedDrawable != null) {
            drawable = cachedDrawable.get();
        }

        if (drawable == null) {
            drawable = getDrawable();
            cachedDrawable = new WeakReference<>(drawable);
        }
        return drawable;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = resolveDrawable();

        // save() and restore() keep the translation from affecting anything drawn after the span.
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Default for any other alignment: the drawable's bottom edge sits on the line's bottom.
        int translationY = bottom - drawable.getBounds().bottom;
        int mVerticalAlignment = this.mVerticalAlignment;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            // Baseline alignment lifts the drawable by the font descent so its bottom rests on the
            // text baseline.
            translationY -= fm.descent;
        } else if (mVerticalAlignment == ALIGN_CENTER) {
            // y is the baseline, so y + descent - (descent - ascent) / 2 is the middle of the
            // text, and half the drawable's height is taken off that. With ascent -30, descent 10,
            // y 100 and a 24 px drawable: 100 + 10 - 20 - 12 = 78.
            translationY = y + fm.descent - (fm.descent - fm.ascent) / 2 - (drawable.getBounds().bottom - drawable.getBounds().top) / 2;
        }
        canvas.translate(x, translationY);
        drawable.draw(canvas);
        canvas.restore();
    }

}
