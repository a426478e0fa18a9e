package com.dorveria.handshake.common.view.dialogfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;

import androidx.fragment.app.FragmentActivity;

import com.dorveria.handshake.common.model.bus.RxBus;
import com.dorveria.handshake.common.model.holder.TabInfo;
import com.dorveria.handshake.common.permission.SaveInstanceStateHelper;
import com.dorveria.handshake.common.text.Toaster;
import com.dorveria.handshake.common.html.FragmentAnimUtils;
import com.dorveria.handshake.common.view.activity.GKActivity;

import rx.Subscription;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 自定义的 {@link androidx.fragment.app.DialogFragment}
 */
public abstract class GKDialogFragment extends LoggingDialogFragment {

    // Subscription bag
    private CompositeSubscription mSubscriptions;

    private PublishSubject<Void> mDestroySignal;

    protected View rootView;

    protected void clearRootView() {
        rootView = null;
    }

    protected abstract int getLayoutResId();

    public final int getHashKey() {
        return hashCode();
    }

    /**
     * Posts an event with a null tag and a false flag.
     */
    public final void dismissAndNotify() {
        postDialogEvent(null, null, false);
    }

    /**
     * Valid only between onViewCreated and onDestroyView; outside that window rootView is null and
     * this throws NullPointerException. The cast is unchecked, so a wrong T fails with
     * ClassCastException at the caller's assignment.
     */
    protected final <T extends View> T findView(int viewId) {
        return (T) rootView.findViewById(viewId);
    }

    /**
     * SaveInstanceStateHelper state is restored before readArguments and onInitialize, so both hooks see it.
     * mSubscriptions is set before them, so a bindSubscription call from either hook keeps the
     * subscription instead of unsubscribing it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SaveInstanceStateHelper.getInstance().restoreState(savedInstanceState, false);
        mSubscriptions = new CompositeSubscription();
        // Initialize destroy signal
        mDestroySignal = PublishSubject.create();
        readArguments(savedInstanceState);
        onInitialize();
    }

    protected void readArguments(Bundle savedInstanceState) {};

    protected void onInitialize() {}

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = FragmentAnimUtils.create(this, enter, 300);
        // A null from FragmentAnimUtils falls back to the default fragment animation.
        if (animation != null) return animation;
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base result is discarded; the view returned is always the inflated layout.
        super.onCreateView(inflater, container, savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // requestWindowFeature has to run before the dialog's content is set, which is why it
            // is done here.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = dialog.getWindow();
            if (window != null) {
                // Use a transparent window background
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
        return inflater.inflate(getLayoutResId(), container, false);
    }

    protected void onRelease() {}

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (mDestroySignal != null) {
            mDestroySignal.onNext(null);
        }
        if (mSubscriptions != null) {
            mSubscriptions.unsubscribe();
            mSubscriptions = null;
        }
        onRelease();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        clearRootView();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // onSaveState writes its state before SaveInstanceStateHelper adds its own.
        super.onSaveInstanceState(outState);
        onSaveState(outState);
        SaveInstanceStateHelper.getInstance().saveState(outState);
    }

    /**
     * 子类可以复写此方法来保存实例状态
     */
    protected void onSaveState(Bundle outState) {}

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is assigned before onViewReady so findView works inside that hook.
        rootView = view;
        onViewReady(savedInstanceState);
    }

    /**
     * 在 onViewCreated 中调用
     */
    protected abstract void onViewReady(Bundle savedInstanceState);

    /**
     * Bind subscription.
     *
     * @param subscription
     *            Subscription to bind
     */
    public final void bindSubscription(Subscription subscription) {
        // Once onDestroy has nulled mSubscriptions, a live subscription passed here is
        // unsubscribed at once rather than kept. Null or already-unsubscribed subscriptions are
        // ignored in both branches.
        if (mSubscriptions != null) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                mSubscriptions.add(subscription);
            }
        } else {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    /**
     * Binds the observable to this fragment's destroy signal, which fires in
     * {@link #onDestroy()}, and to the Android main-thread scheduler.
     *
     * @param <T>
     *            Type of observable
     * @param observable
     *            Observable to bind with lifecycle
     * @return The bound observable
     */
    public final <T> Observable<T> bindLifecycle(Observable<T> observable) {
        // mDestroySignal is created in onCreate, so this must not be called before onCreate.
        return observable.takeUntil(mDestroySignal).observeOn(AndroidSchedulers.mainThread());
    }

    public final void showToast(CharSequence text, int duration) {
        Activity activity = getActivity();
        // Shows nothing if the activity is gone or finishing, the dialog is hidden, the
        // user-visible hint is false, or the text is null or empty.
        if (activity != null && !activity.isFinishing() && isVisible() && getUserVisibleHint()
                && !TextUtils.isEmpty(text)) {
            Toaster.show(text, duration);
        }
    }

    /**
     * Both callers pass a null context, so in this class the event is always built without a host
     * key.
     */
    private void postDialogEvent(Context context, String tag, boolean isConfirmed) {
        if (context instanceof FragmentActivity) {
            TabInfo event;
            if (context instanceof GKActivity) {
                event = new TabInfo(((GKActivity) context).getInstanceId(), this, tag, isConfirmed);
            } else {
                event = new TabInfo(context.hashCode(), this, tag, isConfirmed);
            }
            RxBus.post(event);
        } else {
            TabInfo event = new TabInfo(this, tag, isConfirmed);
            RxBus.post(event);
        }
    }

    /**
     * Posts a {@link TabInfo} for this dialog with the given tag and flag.
     *
     * @param dialogTag is dialog's tag
     * @param isPositiveConfirm flag carried by the event
     */
    public final void dismissWith(String dialogTag, boolean isPositiveConfirm) {
        postDialogEvent(null, dialogTag, isPositiveConfirm);
    }

    /** Asks the host activity to show this dialog (the same event as dismissAndNotify). */
    public final void show() {
        dismissAndNotify();
    }

    public final void open() {
        dismissAndNotify();
    }

    public final void showDialog() {
        dismissAndNotify();
    }

    public final void show(String dialogTag, boolean cancelable) {
        postDialogEvent(null, dialogTag, cancelable);
    }

    public void dismissDialog() {
        dismissAllowingStateLoss();
    }

    public final Dialog getDialogOrNull() {
        return getDialog();
    }

    public final Dialog getShowingDialog() {
        return getDialog();
    }

    protected final <T extends View> T findViewById(int viewId) {
        return findView(viewId);
    }

    public final void addSubscription(Subscription subscription) {
        bindSubscription(subscription);
    }

    public final <T> Observable<T> bindUntilDestroy(Observable<T> observable) {
        return bindLifecycle(observable);
    }

    public final <T> Observable<T> bindToLifecycle(Observable<T> observable) {
        return bindLifecycle(observable);
    }
}
