/*
 * Drives a RecyclerView list with pull-to-refresh, load-more paging, a loading state and animated
 * empty and error placeholders. refreshMode is compared with "both", "refresh" and "load_more" to
 * decide whether refresh and loadMore may start, and the loading flag blocks overlapping requests.
 * A pull or a refresh call runs startLoading and then onRefresh; stopping at the bottom of the
 * list runs loadMore and then onLoadMore. Subclasses end each request with stopLoading or
 * finishLoading(false), which clears the flag, hides the spinner and picks the placeholder again.
 * An EmptyHolder posted on RxBus triggers refreshData.
 */
package com.dorveria.handshake.common.view.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorveria.handshake.R;
import com.dorveria.handshake.common.GKOnClickListener;
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction;
import com.dorveria.handshake.common.model.action.SafeAction;
import com.dorveria.handshake.common.model.bus.RxBus;
import com.dorveria.handshake.common.model.holder.EmptyHolder;
import com.dorveria.handshake.common.model.holder.SwipeRefreshEvent;
import com.dorveria.handshake.common.html.BooleanUtils;

public abstract class FDSwipeRefreshListFragment<T extends RecyclerView.Adapter>
        extends FDFragment {

    protected T adapter;
    private TextView emptyTextView;
    private TextView errorTextView;
    private View emptyView;
    private View errorView;
    /**
     * Three states. null means no result has been recorded, so updatePlaceholders shows neither
     * placeholder. On an empty list, true selects the empty view and false selects the error view.
     */
    private Boolean hasMore;
    /**
     * Set by startLoading and cleared by finishLoading(false). refresh and loadMore return early
     * while it is true.
     */
    protected boolean loading;
    protected RecyclerView recyclerView;
    private String refreshMode;
    /**
     * Whether the last refresh went through; subclasses set and read it to decide whether the list
     * still needs its first load.
     */
    private boolean lastRefreshSucceeded;
    protected SwipeRefreshLayout refreshLayout;

    /**
     * A full error view takes precedence over the error text, and only the text variant has its
     * message set again.
     */
    private void setErrorVisibility(int visibility) {
        if (errorView != null) {
            animateVisibility(errorView, visibility);
        } else if (errorTextView != null) {
            animateVisibility(errorTextView, visibility);
            errorTextView.setText(getErrorText());
        }
    }

    private void setEmptyVisibility(int visibility) {
        if (emptyView != null) {
            animateVisibility(emptyView, visibility);
        } else if (emptyTextView != null) {
            animateVisibility(emptyTextView, visibility);
            emptyTextView.setText(getEmptyText());
        }
    }

    /**
     * Starts with both placeholders hidden. Tapping either error variant calls refresh(true),
     * which retries with the spinner shown.
     */
    private void setupPlaceholderClicks() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (emptyTextView != null) {
            emptyTextView.setVisibility(View.GONE);
            emptyTextView.setText(getEmptyText());
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
            errorView.setOnClickListener(new GKOnClickListener() {
                @Override
                protected void onViewClicked(int id, View view) {
                    refresh(true);
                }
            });
        }
        if (errorTextView != null) {
            errorTextView.setVisibility(View.GONE);
            errorTextView.setText(getErrorText());
            errorTextView.setOnClickListener(new GKOnClickListener() {
                @Override
                protected void onViewClicked(int id, View view) {
                    refresh(true);
                }
            });
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        loading = false;
        hasMore = null;
        setRefreshMode("both");
    }

    @Override
    protected void clearViews() {
        super.clearViews();
        // The spinner is stopped before the reference is dropped. A pending delayed callback from
        // finishLoading checks refreshLayout for null before using it.
        if (refreshLayout != null) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            refreshLayout = null;
        }
        recyclerView = null;
        adapter = null;
        emptyTextView = null;
        errorTextView = null;
        emptyView = null;
        errorView = null;
    }

    @Override
    protected void onInitSubscriptions() {
        super.onInitSubscriptions();
        // Subscribed in onCreate and ended by onDestroy through bindToLifecycle. An EmptyHolder
        // refreshes the list unless BooleanUtils.orFalse(getHasMore()) returns true. Errors go to
        // IgnoreThrowableAction.
        addSubscription(bindToLifecycle(RxBus.observe(EmptyHolder.class))
                                .subscribe(new SafeAction<EmptyHolder>() {
                                    @Override
                                    public void handle(EmptyHolder holder) {
                                        if (!BooleanUtils.orFalse(getHasMore())) {
                                            refreshData();
                                        }
                                    }
                                }, new IgnoreThrowableAction()));
    }

    @Override
    protected void onReadArguments(@Nullable Bundle savedInstanceState) {
        super.onReadArguments(savedInstanceState);
        // These defaults are set before BaseFragment.onCreate calls onLoadState and
        // onInitSubscriptions.
        setRefreshMode("both");
        hasMore = null;
        loading = false;
    }

    @Override
    protected void onInitViews(@Nullable Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        refreshLayout = findView(getRefreshLayoutId());
        recyclerView = findView(getRecyclerViewId());
        emptyTextView = findView(getEmptyTextId());
        errorTextView = findView(getErrorTextId());
        emptyView = findView(getEmptyViewId());
        errorView = findView(getErrorViewId());

        // Tapping the toolbar scrolls the list back to the first item.
        if (toolbar != null) {
            toolbar.setOnClickListener(new GKOnClickListener() {
                @Override
                protected void onViewClicked(int id, View view) {
                    if (recyclerView != null) {
                        recyclerView.scrollToPosition(0);
                    }
                }
            });
        }

        // refreshLayout and recyclerView are used here without null checks, so the layout must
        // contain both ids.
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorBackground);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);

        setupRefreshListener();

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // createAdapter is called once for each view creation, and the same adapter is reattached
        // by the listener below.
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);

        setupScrollListener();

        // The adapter is removed from the list when the list leaves the window. On reattach it is
        // put back only if the list has none, using whatever the adapter field holds at that time.
        recyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (v instanceof RecyclerView) {
                    RecyclerView recyclerView = (RecyclerView) v;
                    if (recyclerView.getAdapter() == null) {
                        recyclerView.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (v instanceof RecyclerView) {
                    RecyclerView recyclerView = (RecyclerView) v;
                    recyclerView.setAdapter(null);
                }
            }
        });

        onPostSetup();

        // Placeholders are hidden and wired first, so that updatePlaceholders then picks the first
        // visible state.
        setupPlaceholderClicks();

        updatePlaceholders();
    }

    protected T createAdapter() {
        return setupCloseButton();
    }

    /**
     * Another name of createAdapter; a subclass overrides one of the two.
     */
    protected T setupCloseButton() {
        return null;
    }

    protected final String getRefreshMode() {
        return refreshMode;
    }

    protected final void setRefreshMode(String refreshMode) {
        this.refreshMode = refreshMode;
    }

    protected final String getMode() {
        return refreshMode;
    }

    protected final void setMode(String refreshMode) {
        this.refreshMode = refreshMode;
    }

    protected final boolean getLastRefreshSucceeded() {
        return lastRefreshSucceeded;
    }

    protected final void setLastRefreshSucceeded(boolean succeeded) {
        lastRefreshSucceeded = succeeded;
    }

    protected final boolean isRefreshDataSuccessfully() {
        return lastRefreshSucceeded;
    }

    protected final void setRefreshDataSuccessfully(boolean succeeded) {
        lastRefreshSucceeded = succeeded;
    }

    protected final boolean getRefreshSuccessfully() {
        return lastRefreshSucceeded;
    }

    protected final void setRefreshSuccessfully(boolean succeeded) {
        lastRefreshSucceeded = succeeded;
    }

    protected final boolean isDataRefreshed() {
        return lastRefreshSucceeded;
    }

    protected final void setDataRefreshed(boolean refreshed) {
        lastRefreshSucceeded = refreshed;
    }

    protected final T getRecyclerAdapter() {
        return adapter;
    }

    /**
     * Whether the pull-to-refresh spinner shows; false while the view is gone.
     */
    protected final boolean getRefreshing() {
        return refreshLayout != null && refreshLayout.isRefreshing();
    }

    /**
     * Sets the spinner directly, without changing the loading flag.
     */
    protected final void setRefreshing(boolean refreshing) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refreshing);
        }
    }

    protected int getRefreshLayoutId() {
        return R.id.refresh_layout;
    }

    public final void refresh(boolean showIndicator) {
        // Refused unless the mode is "both" or "refresh", or while another load is running.
        // Example: with mode "load_more", refresh(true) returns without calling onRefresh.
        if ((!"both".equals(refreshMode) &&
                !"refresh".equals(refreshMode)) ||
                loading) {
            return;
        }
        startLoading(showIndicator);
        onRefresh();
    }

    protected int getRecyclerViewId() {
        return R.id.recycler_view;
    }

    protected final void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    protected final void startLoading(boolean showIndicator) {
        // loading is set before the placeholders are updated, so updatePlaceholders takes its
        // loading branch and hides both. This method only turns the spinner on, never off.
        loading = true;
        updatePlaceholders();
        onLoadingChanged();
        if (showIndicator && refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
    }

    protected final void setBackgroundColor(int color) {
        if (recyclerView != null) {
            recyclerView.setBackgroundColor(color);
        }
    }

    protected final void setBackgroundResource(int resId) {
        if (recyclerView != null) {
            recyclerView.setBackgroundResource(resId);
        }
    }

    protected int getEmptyViewId() {
        return View.NO_ID;
    }

    protected String getEmptyText() {
        return "暂无数据";
    }

    protected int getEmptyTextId() {
        return R.id.empty_text;
    }

    protected int getErrorViewId() {
        return View.NO_ID;
    }

    protected String getErrorText() {
        return "获取数据失败！点击重试";
    }

    protected int getErrorTextId() {
        return R.id.error_text;
    }

    protected void setupScrollListener() {
        // canScrollVertically(-1) requires that the list has moved down from the top, so a list
        // shorter than its view never triggers load-more.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // load more once the list is idle at the bottom and can still scroll up
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        ("both".equals(getRefreshMode()) ||
                                "load_more".equals(getRefreshMode())) &&
                        !recyclerView.canScrollVertically(1) &&
                        recyclerView.canScrollVertically(-1)) {
                    loadMore();
                }
            }
        });
    }

    protected void setupRefreshListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe calls refresh with the value of isRefreshOnStart as its indicator flag.
                // Other listeners learn of the swipe through SwipeRefreshEvent.
                refreshData();
                RxBus.post(new SwipeRefreshEvent(FDSwipeRefreshListFragment.this));
            }

        });
    }

    protected final Boolean getHasMore() {
        return hasMore;
    }

    /**
     * The default load-more and loadData end at once. An override must call stopLoading when its
     * request finishes; otherwise loading stays true and blocks both refresh and loadMore.
     */
    protected void onLoadMore() {
        stopLoading();
    }

    public final void refreshData() {
        refresh(isRefreshOnStart());
    }

    public final void startRefresh() {
        refreshData();
    }

    protected void onRefresh() {
        loadData();
    }

    protected void loadData() {
        stopLoading();
    }

    /**
     * Passed to refresh as showIndicator, so by default refreshData does not turn the spinner on
     * itself.
     */
    protected boolean isRefreshOnStart() {
        return false;
    }

    protected final void startLoadingWithIndicator() {
        startLoading(true);
    }

    /**
     * stopLoading and stopRefreshing make the same call.
     */
    protected final void stopLoading() {
        finishLoading(false);
    }

    protected final void stopRefreshing() {
        finishLoading(false);
    }

    protected void updatePlaceholders() {
        // Example: with loading false, hasMore false and 0 items, the error view shows and the
        // empty view hides. With 3 items, both hide whatever hasMore holds.
        if (loading) {
            setEmptyVisibility(View.GONE);
            setErrorVisibility(View.GONE);
        } else if (hasMore != null && adapter != null && adapter.getItemCount() <= 0) {
            if (hasMore) {
                setEmptyVisibility(View.VISIBLE);
                setErrorVisibility(View.GONE);
            } else {
                setEmptyVisibility(View.GONE);
                setErrorVisibility(View.VISIBLE);
            }
        } else {
            setEmptyVisibility(View.GONE);
            setErrorVisibility(View.GONE);
        }
    }

    protected final void loadMore() {
        // The same gate as refresh, but for mode "both" or "load_more". Load-more always shows the
        // spinner.
        if ((!"both".equals(refreshMode) &&
                !"load_more".equals(refreshMode)) ||
                loading) {
            return;
        }
        startLoading(true);
        onLoadMore();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_fd_swipe_refresh_list;
    }

    protected final void finishLoading(boolean preventDelay) {
        // true returns at once, leaving loading set and the spinner running; only false ends the
        // load.
        if (preventDelay) {
            return;
        }

        loading = false;
        onLoadingChanged();

        // While the spinner is showing, hiding it and updating the placeholders wait 850 ms. If a
        // new load has started in the meantime, loading is true again, so the spinner stays on and
        // updatePlaceholders keeps both placeholders hidden.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (refreshLayout != null && !loading) {
                        refreshLayout.setRefreshing(false);
                    }
                    updatePlaceholders();
                }
            }, 850);
        } else {
            updatePlaceholders();
        }
    }

    /**
     * Called after views are initialized
     */
    private void onPostSetup() {
    }

    /**
     * Called when loading status changes
     */
    private void onLoadingChanged() {
    }

    private void animateVisibility(final View animationView, final int visibility) {
        // The view's tag holds its current fade animator. It is cancelled first so the new target
        // wins. Cancelling a fade-out still applies that fade's target visibility through
        // onAnimationCancel.
        Object result = animationView.getTag();
        if (result instanceof ObjectAnimator) {
            ObjectAnimator animator = (ObjectAnimator) result;
            if (animator.isRunning()) {
                animator.cancel();
            }
        }
        // Fades out over 500 ms. The visibility changes only at the end, and alpha goes back to 1
        // so that a later plain setVisibility(VISIBLE) shows the view fully.
        if (animationView.getVisibility() == View.VISIBLE && visibility != View.VISIBLE) {
            ObjectAnimator animator = ObjectAnimator
                    .ofFloat(animationView, "alpha", 1f, 0f).setDuration(500);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animationView.setVisibility(visibility);
                    animationView.setAlpha(1f);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    onAnimationEnd(animation);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
            animationView.setTag(animator);
        } else if (animationView.getVisibility() != View.VISIBLE &&
                visibility == View.VISIBLE) {
            // Fades in over 500 ms. The view becomes visible when the fade starts, and alpha
            // returns to 1 whether the fade ends or is cancelled.
            ObjectAnimator animator = ObjectAnimator
                    .ofFloat(animationView, "alpha", .0f, 1.0f).setDuration(500);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animationView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animationView.setAlpha(1f);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animationView.setAlpha(1f);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
            animationView.setTag(animator);
        } else {
            // Any change with no move between visible and hidden, such as GONE to INVISIBLE or
            // VISIBLE to VISIBLE, is applied at once and clears the old animator tag.
            animationView.setVisibility(visibility);
            animationView.setTag(null);
        }
    }
}
