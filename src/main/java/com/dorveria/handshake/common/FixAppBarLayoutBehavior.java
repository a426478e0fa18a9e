/*
 * AppBarLayout behavior that first lets the standard behavior handle each nested pre-scroll and
 * nested scroll, then checks non-touch scrolls against the bar's offset. When a fling pushes
 * toward an edge the bar already sits at, the target's non-touch nested scroll is stopped.
 */
package com.dorveria.handshake.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

	public FixAppBarLayoutBehavior() {}

	public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
		super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
		// Runs after super, so the offset checked is the one this pass produced.
		stopFlingAtEdge(dy, child, target, type);
	}

	@Override
	public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child,
	                           View target, int dxConsumed, int dyConsumed,
	                           int dxUnconsumed, int dyUnconsumed, int type) {
		super.onNestedScroll(coordinatorLayout, child, target,
				dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
		// Only the vertical distance the target could not consume is tested here.
		stopFlingAtEdge(dyUnconsumed, child, target, type);
	}

	private void stopFlingAtEdge(int dy, AppBarLayout child, View target, int type) {
		// type 1 is a non-touch (fling) scroll
		if (type == 1) {
			int totalScrollRange = child.getTotalScrollRange();
			int topBottomOffset = getTopAndBottomOffset();
			// With totalScrollRange 200, dy < 0 at offset 0 (fully expanded) or dy > 0 at offset
			// -200 (fully collapsed) both stop the scroll. Any offset in between lets it continue.
			if ((dy < 0 && topBottomOffset == 0) ||
					(dy > 0 && topBottomOffset == -totalScrollRange)) {
				ViewCompat.stopNestedScroll(target, 1);
			}
		}
	}

}
