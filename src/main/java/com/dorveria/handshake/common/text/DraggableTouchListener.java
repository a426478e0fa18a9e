/*
 * Lets a view inside a FrameLayout be dragged by changing its margins. On DOWN it records the
 * finger position, the starting margins and how far the view can move (parent size minus view
 * size). On each MOVE it sets margins from the finger's total offset since DOWN, clamped to
 * 0..max. On UP it reports whether a drag happened. Views whose parent or layout params are not
 * FrameLayout ones are ignored.
 */
package com.dorveria.handshake.common.text;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class DraggableTouchListener implements View.OnTouchListener {
    /**
     * Set by any MOVE and cleared by DOWN; read on UP to tell a drag from a tap.
     */
    private boolean dragged;
    private int startLeftMargin;
    private int startRightMargin;
    private int startTopMargin;
    private int startBottomMargin;
    private float downRawX;
    private float downRawY;
    private int maxX;
    private int maxY;
    private long downTime;

    private int clamp(int x, int max) {
        // Keeps x within 0..max; when the view is larger than its parent, max is negative and that
        // negative value is returned.
        return Math.min(Math.max(x, 0), max);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean parentIsFrameLayout = view.getParent() instanceof FrameLayout;
        if (!parentIsFrameLayout) {
            return false;
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof FrameLayout.LayoutParams)) {
            return false;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) params;

        // DOWN falls through to return false, so the view's own touch handling still receives the
        // press.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragged = false;
            downTime = System.currentTimeMillis();
            startLeftMargin = layoutParams.leftMargin;
            startRightMargin = layoutParams.rightMargin;
            startTopMargin = layoutParams.topMargin;
            startBottomMargin = layoutParams.bottomMargin;
            // Computed once per press, so a parent or view that resizes mid-drag is not picked up
            // until the next DOWN.
            maxX = ((FrameLayout) view.getParent()).getWidth() - view.getWidth();
            maxY = ((FrameLayout) view.getParent()).getHeight() - view.getHeight();
            downRawX = event.getRawX();
            downRawY = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            dragged = true;
            // Offsets are measured in raw screen coordinates from the DOWN position, not from the
            // previous MOVE, so each MOVE recomputes from the saved starting margins.
            int dx = (int) (event.getRawX() - downRawX);
            int dy = (int) (event.getRawY() - downRawY);
            int gravity = layoutParams.gravity;
            // 按 gravity 决定调整左边距还是右边距
            if (gravity != -1 && (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) != Gravity.LEFT
                    && ((gravity & Gravity.CENTER) == Gravity.CENTER
                    || (gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL
                    || (gravity & Gravity.CLIP_HORIZONTAL) == Gravity.CLIP_HORIZONTAL
                    || (gravity & Gravity.END) == Gravity.END)) {
                // For end-anchored or centered gravity the right margin moves: dragging right by
                // 30 from a right margin of 40 gives 10, and by 60 gives -20, which clamps to 0.
                layoutParams.rightMargin = clamp(startRightMargin - dx, maxX);
            } else {
                // Left-anchored or unset (-1) gravity moves the left margin instead, so the view
                // follows the finger either way.
                layoutParams.leftMargin = clamp(startLeftMargin + dx, maxX);
            }
            // 按 gravity 决定调整上边距还是下边距
            if (gravity != -1 && (gravity & Gravity.TOP) != Gravity.TOP
                    && ((gravity & Gravity.CENTER) == Gravity.CENTER
                    || (gravity & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL
                    || (gravity & Gravity.CLIP_VERTICAL) == Gravity.CLIP_VERTICAL
                    || (gravity & Gravity.BOTTOM) == Gravity.BOTTOM)) {
                // For bottom-anchored or vertically centered gravity, a downward drag shrinks the
                // bottom margin.
                layoutParams.bottomMargin = clamp(startBottomMargin - dy, maxY);
            } else {
                layoutParams.topMargin = clamp(startTopMargin + dy, maxY);
            }
            view.setLayoutParams(layoutParams);
            // Returning true keeps the view's own onTouchEvent from also seeing the move.
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // UP is consumed only for a drag lasting over 100 ms from DOWN, so taps and very quick
            // drags still reach the view's own click handling.
            return dragged && System.currentTimeMillis() - downTime > 100L;
        }
        return false;
    }
}
