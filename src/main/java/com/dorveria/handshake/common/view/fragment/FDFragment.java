/*
 * Gives GKFragment screens a standard toolbar and ties it to back-stack navigation and analytics
 * tracking. onReadArguments copies six source fields from the arguments into one shared
 * SensorsEventParams tracker. onInitViews looks up the toolbar, back, close, title, divider and
 * action views by overridable ids, then wires the back and close buttons. The toolbar setters
 * check their view for null, so they do nothing when the layout lacks that view or the view has
 * been destroyed. The navigation helpers either replay the back key or pop the activity's support
 * back stack while its state is not saved.
 */
package com.dorveria.handshake.common.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dorveria.handshake.R;
import com.dorveria.handshake.common.GKOnClickListener;
import com.dorveria.handshake.common.html.KeyboardUtils;
import com.dorveria.handshake.analytics.bundle.SensorsBundles;
import com.dorveria.handshake.tracking.SensorsEventParams;
import com.dorveria.handshake.analytics.SensorsTracker;

public abstract class FDFragment extends GKFragment {

    protected ImageView actionIcon;
    public TextView actionText;
    protected View backButton;
    private View closeButton;
    public TextView titleView;
    private View divider;
    protected View toolbar;
    /**
     * A single tracker instance, returned by every tracker getter and passed to SensorsTracker for
     * each button that gets wired up.
     */
    public final SensorsEventParams tracker = new SensorsEventParams();
    /**
     * The same tracker, under the name the screens use for their page-view event.
     */
    public final SensorsEventParams SA_APP_VIEW_SCREEN_HELPER = tracker;
    /**
     * 埋点第一参数
     */
    protected String trackFrom;
    /**
     * 埋点第二参数
     */
    protected String trackFromCategory;
    /**
     * 埋点第三参数
     */
    protected String trackFromContent;
    /**
     * 埋点第四参数
     */
    protected String trackFromOrder;
    /**
     * 埋点第五参数
     */
    protected String trackFromTag;
    /**
     * 埋点第六参数
     */
    protected String trackFromStartTime;

    /**
     * Registers the button with the tracker, then routes clicks through goBack so they act like
     * the system back key.
     */
    private void setupBackButton() {
        if (backButton != null) {
            SensorsTracker.trackEvent(backButton, tracker);
            backButton.setOnClickListener(new GKOnClickListener() {
                @Override
                protected void onViewClicked(int id, View view) {
                    goBack();
                }
            });
        }
    }

    private void setupCloseButton() {
        // The close button is shown only when the back stack holds three or more entries. With
        // two, it keeps its layout visibility and gets no listener. The count is read once, when
        // the views are set up, and pressing the button pops the whole stack through popToRoot.
        if (closeButton != null && shouldShowCloseButton()) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                int count = activity.getSupportFragmentManager().getBackStackEntryCount();
                if (count >= 3) {
                    closeButton.setVisibility(View.VISIBLE);
                    SensorsTracker.trackEvent(closeButton, tracker);
                    closeButton.setOnClickListener(new GKOnClickListener() {
                        @Override
                        protected void onViewClicked(int id, View view) {
                            popToRoot();
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void clearViews() {
        // Reached from onDestroyView through BaseFragment. Nulling each view turns the
        // null-checking setters into no-ops until the next onInitViews.
        super.clearViews();
        toolbar = null;
        backButton = null;
        closeButton = null;
        titleView = null;
        actionText = null;
        actionIcon = null;
        divider = null;
    }

    public void goBack() {
        ComponentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * Does nothing without an activity or while isStateSaved() returns true. The null name combined with
     * POP_BACK_STACK_INCLUSIVE is what this class uses to return to the root.
     */
    public final void popToRoot() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager manager = activity.getSupportFragmentManager();
            // The support FragmentManager rejects pop actions once state is saved, so the pop is
            // skipped rather than attempted.
            if (!manager.isStateSaved()) {
                manager.popBackStack((String) null,
                          FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    /**
     * This getter and the three below all return the same tracker; they differ only in name.
     */
    public SensorsEventParams getTracker() {
        return tracker;
    }

    public SensorsEventParams getScreenViewHelper() {
        return tracker;
    }

    public SensorsEventParams getScreenHelper() {
        return tracker;
    }

    public SensorsEventParams getZhugeLogger() {
        return tracker;
    }

    /** Names this screen in its page-view event. */
    protected final void setPageName(String pageName) {
        tracker.setPageName(pageName);
    }

    @Override
    protected void onReadArguments(@Nullable Bundle savedInstanceState) {
        super.onReadArguments(savedInstanceState);
        // The six values are read from the fragment arguments and passed to the tracker together,
        // in this order.
        trackFrom = SensorsBundles.getFrom(getArguments());
        trackFromCategory = SensorsBundles.getFromCategory(getArguments());
        trackFromContent = SensorsBundles.getFromContent(getArguments());
        trackFromOrder = SensorsBundles.getFromOrder(getArguments());
        trackFromTag = SensorsBundles.getFromTag(getArguments());
        trackFromStartTime = SensorsBundles.getFromStartTime(getArguments());

        tracker.setFromFields(trackFrom, trackFromCategory, trackFromContent, trackFromOrder, trackFromTag, trackFromStartTime);
    }

    @Override
    protected void onInitViews(@Nullable Bundle savedInstanceState) {
        // findView needs rootView, which BaseFragment sets just before onInitViews. An id that the
        // layout lacks leaves its field null.
        toolbar = findView(getToolbarId());
        backButton = findView(getBackButtonId());
        closeButton = findView(getCloseButtonId());
        titleView = findView(getTitleId());
        divider = findView(getDividerId());
        actionText = findView(getActionTextId());
        actionIcon = findView(getActionIconId());

        // The buttons are wired after the lookup, so both views already exist here.
        setupBackButton();
        setupCloseButton();
    }

    /**
     * count is capped at the back stack size. For example, count 5 with 2 entries makes at most 2
     * calls. The loop stops early once isStateSaved() returns true, and zero or a negative count does
     * nothing.
     */
    public final void popBackStackCount(int count) {
        if (count > 0) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                FragmentManager manager = activity.getSupportFragmentManager();
                int backCount = manager.getBackStackEntryCount();
                if (count > backCount) {
                    count = backCount;
                }
                for (int i = 0; i < count; i++) {
                    if (manager.isStateSaved()) {
                        break;
                    } else {
                        manager.popBackStack();
                    }
                }
            }
        }
    }

    public final void setTitle(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    protected final void setActionVisibility(int visibility) {
        if (actionText != null) {
            actionText.setVisibility(visibility);
        }
    }

    protected final void setCloseIcon(int iconResId) {
        // The icon is applied only when the close view is an ImageView; other view types ignore
        // the call.
        if (closeButton instanceof ImageView) {
            ((ImageView) closeButton).setImageResource(iconResId);
        }
    }

    protected final void setToolbarBackground(int resId) {
        if (toolbar != null) {
            toolbar.setBackgroundResource(resId);
        }
    }

    protected final void setDividerVisibility(int visibility) {
        if (divider != null) {
            divider.setVisibility(visibility);
        }
    }

    protected final void setActionTextColor(int color) {
        if (actionText != null) {
            actionText.setTextColor(color);
        }
    }

    /**
     * This getter and the other id getters supply the layout ids that onInitViews looks up; a
     * subclass with a different toolbar layout overrides them.
     */
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    protected final void setActionText(CharSequence text) {
        if (actionText != null) {
            actionText.setText(text);
        }
    }

    /**
     * Returning false leaves the close button untouched whatever the stack depth.
     */
    protected boolean shouldShowCloseButton() {
        return true;
    }

    /**
     * popBackStackTo and popBackStack(name, inclusive) both forward to popToTag unchanged.
     */
    public final void popBackStackTo(String name, boolean inclusive) {
        popToTag(name, inclusive);
    }

    public final void popBackStack(String name, boolean inclusive) {
        popToTag(name, inclusive);
    }

    /** Closes this screen as the back key would. */
    public final void popBackStack() {
        goBack();
    }

    /**
     * Another name for goBack.
     */
    public final void finishFragment() {
        goBack();
    }

    public final void popToTag(String name, boolean inclusive) {
        // The keyboard is hidden even when the pop is then skipped for a missing activity or saved
        // state.
        KeyboardUtils.hideKeyboardFromActivity(getActivity());
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager manager = activity.getSupportFragmentManager();
            if (!manager.isStateSaved()) {
                // With inclusive, the named entry is removed as well; otherwise popping stops just
                // above it. Passing a null name with inclusive clears the stack, as popToRoot
                // does.
                manager.popBackStack(name, inclusive ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
            }
        }
    }

    protected int getCloseButtonId() {
        return R.id.fd_close_button;
    }

    protected final void setActionTextSize(float sp) {
        if (actionText != null) {
            actionText.setTextSize(sp);
        }
    }

    protected int getBackButtonId() {
        return R.id.fd_back_button;
    }

    protected int getActionIconId() {
        return R.id.fd_action_icon;
    }

    /**
     * This method and setActionOnClick both register tracking before setting the listener; they
     * differ only in the listener type they accept.
     */
    protected final void setActionClickListener(final GKOnClickListener listener) {
        if (actionText != null) {
            SensorsTracker.trackEvent(actionText, tracker);
            actionText.setOnClickListener(listener);
        }
    }

    protected int getActionTextId() {
        return R.id.fd_action_text;
    }

    protected final void setActionOnClick(View.OnClickListener listener) {
        if (actionText != null) {
            SensorsTracker.trackEvent(actionText, tracker);
            actionText.setOnClickListener(listener);
        }
    }

    protected int getDividerId() {
        return R.id.fd_divider;
    }

    protected int getTitleId() {
        return R.id.fd_title;
    }

    /**
     * Delay in ms before a shown screen starts its automatic refresh, so the view can settle first.
     */
    protected long getRefreshDelay() {
        return 300L;
    }
}
