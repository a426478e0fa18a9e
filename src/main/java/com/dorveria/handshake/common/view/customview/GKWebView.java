/*
 * A WebView that ignores the height limit its parent passes in and measures itself against a very
 * large AT_MOST bound instead, so it can report the full height of its content. The constructors
 * only forward to the matching WebView constructors.
 */
package com.dorveria.handshake.common.view.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public final class GKWebView extends WebView {

    public GKWebView(Context context) {
        super(context);
    }

    public GKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GKWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GKWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GKWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // 高度不受父布局限制，按内容完整展开
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size the 30-bit size field of a MeasureSpec can
        // hold, because the top two bits store the mode. The incoming heightMeasureSpec is
        // discarded entirely, while the width spec is used unchanged.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
