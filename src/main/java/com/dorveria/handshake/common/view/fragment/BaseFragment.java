/*
 * Base class for the app's fragments. It seals the framework lifecycle callbacks and routes them
 * to overridable hooks in a fixed order: onCreate runs onReadArguments, onLoadState,
 * onInitSubscriptions, then onReady, and onViewCreated stores the root view, then runs onInitViews
 * and onViewReady. RxJava subscriptions are collected here and ended when the fragment is
 * destroyed. Hidden and shown changes are passed down to nested BaseFragment children, and show
 * and hide events go out on RxBus as FragmentAnimConfig and FragmentHolder objects.
 */
package com.dorveria.handshake.common.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dorveria.handshake.R;
import com.dorveria.handshake.common.permission.SaveInstanceStateHelper;
import com.dorveria.handshake.common.model.bus.RxBus;
import com.dorveria.handshake.common.model.holder.FragmentAnimConfig;
import com.dorveria.handshake.common.model.holder.FragmentHolder;
import com.dorveria.handshake.common.html.FragmentAnimUtils;
import com.dorveria.handshake.common.html.KeyboardUtils;
import com.dorveria.handshake.common.text.Toaster;
import com.dorveria.handshake.common.view.activity.GKActivity;

import java.util.List;

public abstract class BaseFragment extends LoggingFragment
        implements View.OnAttachStateChangeListener {

    /**
     * Taken from System.nanoTime in the constructor and on each onHiddenChanged, so it only serves
     * for measuring elapsed time, not clock time.
     */
    public long lastVisibilityChangeNanos;
    /**
     * Theme attributes for the enter, exit, pop-exit and pop-enter animations, in that order;
     * getAnimationAttrs returns this shared array.
     */
    protected static final int[] animationAttrs = new int[]{
            R.attr.fragmentEnterAnimation,
            R.attr.fragmentExitAnimation,
            R.attr.fragmentPopExitAnimation,
            R.attr.fragmentPopEnterAnimation};
    protected View rootView;
    /**
     * Created in onCreate and set to null in onDestroy; addSubscription uses the null to tell a
     * live fragment from a destroyed one.
     */
    private rx.subscriptions.CompositeSubscription subscriptions;
    /**
     * Emits once in onDestroy; bindToLifecycle uses it to end streams.
     */
    private rx.subjects.PublishSubject<Void> destroySignal;

    public BaseFragment() {
        lastVisibilityChangeNanos = System.nanoTime();
    }

    protected void clearViews() {
        rootView = null;
    }

    public int[] getAnimationAttrs() {
        return animationAttrs;
    }

    public String getClassName() {
        return getClass().getName();
    }

    public final int getHashId() {
        return hashCode();
    }

    /**
     * True only if this fragment and every ancestor fragment report isVisible. A visible child
     * inside a hidden parent gives false.
     */
    public final boolean isEffectivelyVisible() {
        return isVisibleWithParents(this);
    }

    protected void onReset() {

    }

    protected int getStyleId() {
        return 0;
    }

    protected abstract int getLayoutId();

    protected void onHide() {
        log("onHide");
        KeyboardUtils.hideKeyboardFromActivity(getActivity());
    }

    protected void onInitSubscriptions() {
    }

    protected void onParentHide() {
        log("onParentHide");
    }

    protected void onParentShow() {
        log("onParentShow: isResumed = " + isResumed() + ", isVisible = " + isVisible());
    }

    protected void onReadArguments(@Nullable Bundle savedInstanceState) {
    }

    protected abstract void onInitViews(@Nullable Bundle savedInstanceState);

    /**
     * Run after the whole class chain has finished onReadArguments, onInitSubscriptions and
     * onInitViews respectively; GKFragment hands them on under its other hook names.
     */
    protected void onLoadState(@Nullable Bundle savedInstanceState) {
    }

    protected void onReady() {
    }

    protected void onViewReady(@Nullable Bundle savedInstanceState) {
    }

    protected void onShow() {
        log("onShow: isResumed = " + isResumed() + ", isVisible = " + isVisible());
    }

    protected void onSaveState(Bundle outState) {
    }

    public final void postShowEvent() {
        dispatchShowEvent(null);
    }

    public final void postHideEvent() {
        dispatchHideEvent(null);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SaveInstanceStateHelper.getInstance().restoreStoredBundle(savedInstanceState, false);
        // Both objects must exist before onInitSubscriptions runs: addSubscription unsubscribes at
        // once when the container is null, and bindToLifecycle needs the destroy signal.
        subscriptions = new rx.subscriptions.CompositeSubscription();
        destroySignal = rx.subjects.PublishSubject.create();
        onReadArguments(savedInstanceState);
        onLoadState(savedInstanceState);
        onInitSubscriptions();
        onReady();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // FragmentAnimUtils is asked first, with a fixed duration of 300. The framework animation
        // from nextAnim is used only when it returns null.
        Animation animation = FragmentAnimUtils.createAnimation(this,
                                                                enter,
                                                                300);
        if (animation != null) {
            return animation;
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View result = inflater.inflate(getLayoutId(), container, false);
        if (result != null) {
            result.addOnAttachStateChangeListener(this);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The destroy signal fires first so that bound streams stop. Then the container is
        // unsubscribed and set to null, so any later addSubscription call unsubscribes its
        // argument at once instead of keeping it.
        if (destroySignal != null) {
            destroySignal.onNext(null);
        }
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
        onReset();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Drops view references once the view is gone. Subclasses extend clearViews to null out
        // their own views.
        clearViews();
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onHide();
        } else {
            onShow();
        }
        // Children get onParentHide or onParentShow only after this fragment's own hook has run.
        propagateHiddenChanged(hidden);

        lastVisibilityChangeNanos = System.nanoTime();
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboardFromActivity(getActivity());
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Subclass state is written into the bundle before SaveInstanceStateHelper.saveBundle
        // receives it.
        onSaveState(outState);
        SaveInstanceStateHelper.getInstance().saveBundle(outState);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        log("onViewAttachedToWindow: isResumed = " + isResumed() + ", isVisible = " +
                    isVisible());
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView must be set before onInitViews, because findView reads it.
        rootView = view;
        onInitViews(savedInstanceState);
        onViewReady(savedInstanceState);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        log("onViewDetachedFromWindow: isResumed = " + isResumed() + ", isVisible = " +
                    isVisible());
    }

    public final void showShortToast(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    /**
     * With a FragmentActivity context, the holder carries an id: getInstanceId for a GKActivity,
     * or the context's hashCode for any other activity. Any other context, including the null that
     * postShowEvent passes, posts a holder with the fragment alone.
     */
    private void dispatchShowEvent(Context context) {
        if (context instanceof FragmentActivity) {
            int code = context instanceof GKActivity ? (
                    (GKActivity) context).getInstanceId() : context.hashCode();
            RxBus.post(new FragmentAnimConfig(code, this));
        } else {
            RxBus.post(new FragmentAnimConfig(this));
        }
    }

    public final <T> rx.Observable<T> bindToLifecycle(rx.Observable<T> observable) {
        // takeUntil ends the stream when the destroy signal emits, and observeOn delivers items on
        // the Android main thread.
        return observable.takeUntil(destroySignal).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    public final void showToast(CharSequence text, int duration) {
        Activity activity = getActivity();
        // A toast shows only when the activity is attached and not finishing, the fragment is
        // visible with its user-visible hint set, and the text is non-empty. Otherwise the call
        // does nothing.
        if (activity != null && !activity.isFinishing() && isVisible() && getUserVisibleHint() && !TextUtils
                .isEmpty(text)) {
            Toaster.showToast(text, duration);
        }
    }

    public final void showLongToast(CharSequence text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    private void dispatchHideEvent(Context context) {
        if (context instanceof FragmentActivity) {
            int code = context instanceof GKActivity ? (
                    (GKActivity) context).getInstanceId() : context.hashCode();
            RxBus.post(new FragmentHolder(code, this));
        } else {
            RxBus.post(new FragmentHolder(this));
        }
    }

    private boolean isVisibleWithParents(Fragment fragment) {
        Fragment parent = fragment.getParentFragment();
        if (parent == null) {
            return fragment.isVisible();
        } else {
            return fragment.isVisible() && isVisibleWithParents(parent);
        }
    }

    public final void addSubscription(rx.Subscription subscription) {
        // While the fragment is alive, a live subscription joins the container. After onDestroy it
        // is unsubscribed at once. A null or already unsubscribed argument is ignored in both
        // cases.
        if (subscriptions != null) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscriptions.add(subscription);
            }
        } else {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    public final <T extends View> T findView(int id) {
        // Valid only between onViewCreated and onDestroyView; rootView is null outside that
        // window.
        return rootView.findViewById(id);
    }

    /**
     * Walks the child fragment tree depth-first. Each BaseFragment child gets onParentHide or
     * onParentShow, then passes the same flag to its own children. Children that are not
     * BaseFragment are skipped, together with their subtrees.
     */
    public final void propagateHiddenChanged(boolean hidden) {
        FragmentManager manager = getChildFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseFragment) {
                if (hidden) {
                    ((BaseFragment) fragment).onParentHide();
                } else {
                    ((BaseFragment) fragment).onParentShow();
                }
                ((BaseFragment) fragment).propagateHiddenChanged(hidden);
            }
        }
    }
}
