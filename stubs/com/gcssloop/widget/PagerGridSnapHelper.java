// Stand-in for gcssloop pager-layoutmanager com.gcssloop.widget.PagerGridSnapHelper: the library is not
// served by Maven. Snaps a PagerGridLayoutManager to whole pages: to the nearest page when a drag ends,
// one page on in the fling direction.
package com.gcssloop.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

public class PagerGridSnapHelper extends SnapHelper {

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        if (!(layoutManager instanceof PagerGridLayoutManager)) return new int[2];
        return ((PagerGridLayoutManager) layoutManager).getSnapOffset(layoutManager.getPosition(targetView));
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof PagerGridLayoutManager)) return null;
        PagerGridLayoutManager pager = (PagerGridLayoutManager) layoutManager;
        return pager.findViewByPosition(pager.findTargetPage(0) * pager.getOnePageSize());
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof PagerGridLayoutManager) || layoutManager.getItemCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        PagerGridLayoutManager pager = (PagerGridLayoutManager) layoutManager;
        int velocity = pager.canScrollHorizontally() ? velocityX : velocityY;
        return pager.findTargetPage(velocity) * pager.getOnePageSize();
    }
}
