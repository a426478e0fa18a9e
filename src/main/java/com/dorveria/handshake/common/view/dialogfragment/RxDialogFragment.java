/*
 * A dialog base that inflates the layout from getLayoutId() into a title-less window with a
 * transparent background. Its final lifecycle methods drive the subclass hooks in a fixed order:
 * onCreate calls readArguments and then onContentReady, onViewCreated stores rootView and then
 * calls onCreateContent, onDestroyView calls clearViews, and onDestroy emits the destroy signal,
 * unsubscribes everything and then calls onDestroyHook. Rx work is tied to that lifetime through a
 * CompositeSubscription and a PublishSubject. The show-style methods do not display the dialog
 * themselves; they post a TabInfo event to RxBus.
 */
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
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.dorveria.handshake.common.permission.SaveInstanceStateHelper;
import com.dorveria.handshake.common.model.bus.RxBus;
import com.dorveria.handshake.common.model.holder.TabInfo;
import com.dorveria.handshake.common.html.FragmentAnimUtils;
import com.dorveria.handshake.common.text.Toaster;
import com.dorveria.handshake.common.view.activity.GKActivity;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public abstract class RxDialogFragment extends LoggingDialogFragment {

    /**
     * Created in onCreate and emitted once in onDestroy. bindUntilDestroy uses it as the stop
     * trigger, so it depends on onCreate having run.
     */
    private rx.subjects.PublishSubject<Void> destroySignal;

    protected View rootView;

    /**
     * Non-null only from onCreate until onDestroy sets it back to null. addSubscription uses this
     * null check to tell whether the fragment is still alive.
     */
    private CompositeSubscription subscriptions;

    protected final <T extends View> T findView(int id) {
        // Unchecked cast to whatever type the caller expects. rootView is set only between
        // onViewCreated and clearViews, so calling this outside that window dereferences null.
        return (T) rootView.findViewById(id);
    }

    protected abstract int getLayoutId();

    protected void onContentReady() {
    }

    /**
     * Called from onViewCreated after rootView is assigned, so findView works inside it.
     */
    protected abstract void onCreateContent(Bundle savedInstanceState);

    protected void saveState(Bundle outState) {

    }

    /**
     * onCreate passes savedInstanceState here, not getArguments(), so the value is null on first
     * creation.
     */
    protected void readArguments(Bundle arguments) {

    }

    protected void onDestroyHook() {
    }

    protected void clearViews() {
        rootView = null;
    }

    public final int getHashKey() {
        return hashCode();
    }

    /**
     * Example: a live subscription added after onDestroy finds subscriptions null and is
     * unsubscribed at once instead of being kept. A null or already unsubscribed subscription is
     * ignored in both states.
     */
    public final void addSubscription(Subscription subscription) {
        if (subscriptions != null) {
            if (subscription == null || subscription.isUnsubscribed()) {
                return;
            }
            subscriptions.add(subscription);
        } else {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Falls back to the default fragment animation whenever the helper returns null.
        Animation animation = FragmentAnimUtils.createAnimation(this, enter, 300);
        if (animation != null) {
            return animation;
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super result is ignored. The call is made so the logging override and the default
        // behaviour still run.
        super.onCreateView(inflater, container, savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // requestWindowFeature must run before the dialog gets its content, which happens
            // after onCreateView returns.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the stored bundle before any subclass hook runs, so readArguments and
        // onContentReady see the restored state.
        SaveInstanceStateHelper.getInstance().restoreStoredBundle(savedInstanceState, false);
        subscriptions = new CompositeSubscription();
        destroySignal = rx.subjects.PublishSubject.create();
        // readArguments runs after the subscription holders exist, so subclasses may already bind
        // work in it.
        readArguments(savedInstanceState);
        onContentReady();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        onCreateContent(savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Subclass state is written into outState before the helper saves the bundle, so the saved
        // bundle includes it.
        saveState(outState);
        SaveInstanceStateHelper.getInstance().saveBundle(outState);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // 发射view destroy信号
        if (destroySignal != null) destroySignal.onNext(null);
        // 清理注册的observable
        if (subscriptions != null) {
            // After unsubscribing, the field is set to null so later addSubscription calls
            // unsubscribe immediately instead of adding to a dead composite.
            subscriptions.unsubscribe();
            subscriptions = null;
        }
        onDestroyHook();
    }

    public final <T> Observable<T> bindUntilDestroy(Observable<T> observable) {
        // takeUntil completes the stream when destroySignal emits in onDestroy, and observeOn then
        // delivers items on the Android main thread.
        return observable.takeUntil(destroySignal)
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Every caller in this class passes a null context, so the instanceof check fails and the
     * TabInfo built without an instance id is posted.
     */
    private void postToBus(Context context, String data, boolean reset) {
        // 判断是否 FragmentActivity host
        if (context instanceof FragmentActivity) {
            int instanceId;
            if (context instanceof GKActivity) {
                instanceId = ((GKActivity) context).getInstanceId();
            } else {
                instanceId = context.hashCode();
            }
            // The instance id comes from GKActivity.getInstanceId() when the host is a GKActivity;
            // for any other FragmentActivity it falls back to the activity's hashCode().
            RxBus.post(new TabInfo(instanceId, this, data, reset));
        } else {
            RxBus.post(new TabInfo(this, data, reset));
        }
    }

    public final void postEvent(String data, boolean reset) {
        postToBus(null, data, reset);
    }

    public final void postEmptyEvent() {
        postToBus(null, null, false);
    }

    /** Asks the host activity to show this dialog (the same event as postEmptyEvent). */
    public final void show() {
        postEmptyEvent();
    }

    public final void open() {
        // open and showDialog post the same empty event as show.
        postEmptyEvent();
    }

    public final void showDialog() {
        postEmptyEvent();
    }

    protected final <T extends View> T findViewById(int id) {
        return findView(id);
    }

    public final <T> Observable<T> bindLifecycle(Observable<T> observable) {
        return bindUntilDestroy(observable);
    }

    public final <T> Observable<T> bindToLifecycle(Observable<T> observable) {
        return bindUntilDestroy(observable);
    }

    public final void bindSubscription(Subscription subscription) {
        addSubscription(subscription);
    }

    public final void showToast(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public final void showToast(CharSequence text, int duration) {
        Activity activity = getActivity();
        // A toast appears only when the activity exists and is not finishing, the fragment is
        // visible with a true user-visible hint, and the text is non-empty. Example: an empty
        // string, or a hidden fragment, shows nothing.
        if (activity != null && !activity.isFinishing()
                && isVisible()
                && getUserVisibleHint()
                && !TextUtils.isEmpty(text)) {
            Toaster.showToast(text, duration);
        }
    }
}
