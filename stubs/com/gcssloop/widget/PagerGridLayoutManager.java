// Stand-in for gcssloop pager-layoutmanager com.gcssloop.widget.PagerGridLayoutManager: the library is
// not served by Maven. A small working replacement: lays items out page by page in a rows x columns
// grid, scrolls along the orientation, and tells a PageListener the page count and the current page.
package com.gcssloop.widget;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PagerGridLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    public interface PageListener {
        void onPageSizeChanged(int pageSize);

        void onPageSelect(int pageIndex);
    }

    private final int rows;
    private final int columns;
    private final int orientation;
    private final int onePageSize;
    private int offset;
    private int pageCount = -1;
    private int pageIndex = -1;
    private PageListener pageListener;

    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        this.rows = Math.max(1, rows);
        this.columns = Math.max(1, columns);
        this.orientation = orientation;
        this.onePageSize = this.rows * this.columns;
    }

    public void setPageListener(PageListener listener) {
        pageListener = listener;
        if (listener != null && pageCount >= 0) {
            listener.onPageSizeChanged(pageCount);
            if (pageIndex >= 0) listener.onPageSelect(pageIndex);
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    private int usableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int usableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /** Length of one page along the scroll direction. */
    private int pageLength() {
        return Math.max(1, orientation == HORIZONTAL ? usableWidth() : usableHeight());
    }

    private int maxOffset() {
        return Math.max(0, (pages() - 1) * pageLength());
    }

    private int pages() {
        return (getItemCount() + onePageSize - 1) / onePageSize;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
        } else {
            offset = Math.min(offset, maxOffset());
            fill(recycler);
        }
        updatePages();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler);
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler) {
        int target = Math.max(0, Math.min(maxOffset(), offset + delta));
        int consumed = target - offset;
        offset = target;
        if (consumed != 0) fill(recycler);
        return consumed;
    }

    /** Lays out every item of the pages that intersect the visible area. */
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int length = pageLength();
        int cellWidth = usableWidth() / columns;
        int cellHeight = usableHeight() / rows;
        int firstPage = offset / length;
        int lastPage = (offset + length - 1) / length;
        int end = Math.min(getItemCount(), (lastPage + 1) * onePageSize);
        for (int position = firstPage * onePageSize; position < end; position++) {
            int page = position / onePageSize;
            int row = position % onePageSize / columns;
            int column = position % columns;
            int left = getPaddingLeft() + column * cellWidth;
            int top = getPaddingTop() + row * cellHeight;
            if (orientation == HORIZONTAL) left += page * length - offset;
            else top += page * length - offset;
            View child = recycler.getViewForPosition(position);
            addView(child);
            measureCell(child, cellWidth, cellHeight);
            layoutDecoratedWithMargins(child, left, top, left + cellWidth, top + cellHeight);
        }
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) removeAndRecycleView(holder.itemView, recycler);
    }

    /** Each item takes exactly one cell, less its margins and item decorations. */
    private void measureCell(View child, int cellWidth, int cellHeight) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        Rect insets = new Rect();
        calculateItemDecorationsForChild(child, insets);
        int width = cellWidth - insets.left - insets.right - lp.leftMargin - lp.rightMargin;
        int height = cellHeight - insets.top - insets.bottom - lp.topMargin - lp.bottomMargin;
        child.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, width), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(0, height), View.MeasureSpec.EXACTLY));
    }

    /** wrap_content takes all the room offered, since a page fills the view. */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        setMeasuredDimension(offeredSize(widthSpec, getMinimumWidth()), offeredSize(heightSpec, getMinimumHeight()));
    }

    private static int offeredSize(int spec, int minimum) {
        int size = View.MeasureSpec.getSize(spec);
        return View.MeasureSpec.getMode(spec) == View.MeasureSpec.UNSPECIFIED || size == 0 ? minimum : size;
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) updatePages();
    }

    private void updatePages() {
        int count = pages();
        if (count != pageCount) {
            pageCount = count;
            if (pageListener != null) pageListener.onPageSizeChanged(count);
        }
        int index = count == 0 ? -1 : Math.min(count - 1, (offset + pageLength() / 2) / pageLength());
        if (index != pageIndex) {
            pageIndex = index;
            if (pageListener != null && index >= 0) pageListener.onPageSelect(index);
        }
    }

    /** Page to snap to: the nearest one, or the next/previous one for a fling in that direction. */
    int findTargetPage(int velocity) {
        int page = velocity > 0 ? offset / pageLength() + 1 : velocity < 0 ? offset / pageLength()
                : (offset + pageLength() / 2) / pageLength();
        return Math.max(0, Math.min(pages() - 1, page));
    }

    /** Distance from the current scroll position to the page that holds position. */
    int[] getSnapOffset(int position) {
        int distance = position / onePageSize * pageLength() - offset;
        return orientation == HORIZONTAL ? new int[]{distance, 0} : new int[]{0, distance};
    }

    int getOnePageSize() {
        return onePageSize;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        int direction = Integer.signum(targetPosition / onePageSize * pageLength() - offset);
        return orientation == HORIZONTAL ? new PointF(direction, 0) : new PointF(0, direction);
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getItemCount()) return;
        offset = Math.min(maxOffset(), position / onePageSize * pageLength());
        requestLayout();
    }
}
