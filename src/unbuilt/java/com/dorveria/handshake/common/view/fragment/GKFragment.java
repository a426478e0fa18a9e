package com.dorveria.handshake.common.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.fragment.app.FragmentActivity;

import com.dorveria.handshake.common.model.bus.RxBus;
import com.dorveria.handshake.common.event.model.HideFragmentEvent;
import com.dorveria.handshake.common.event.model.ShowFragmentEvent;
import com.dorveria.handshake.common.permission.SaveInstanceStateHelper;
import com.dorveria.handshake.common.text.Toaster;
import com.dorveria.handshake.common.html.FragmentAnimUtils;
import com.dorveria.handshake.common.html.KeyboardUtils;
import com.dorveria.handshake.common.view.activity.GKActivity;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base fragment. onCreate, onCreateView, onViewCreated, onDestroyView, onSaveInstanceState and
 * onHiddenChanged are final, so subclasses hook in through onLoadState, onReady, onViewReady,
 * onSaveState, clearView and onRelease, which run in a fixed order.
 */
public abstract class GKFragment
        extends BaseFragment
        implements View.OnAttachStateChangeListener {
    private rx.subjects.PublishSubject<Void> destroySubject;

    private CompositeSubscription subscriptions;

    protected View rootView;

    protected static final int[] styleAttrs = new int[]{
            2130772025,
            2130772026,
            2130772032,
            2130772031
    };

    protected void onRelease() {
    }

    protected void onSaveState(Bundle bundle) {
    }

    protected abstract int getLayoutId();

    protected abstract void onViewReady(Bundle bundle);

    protected void clearView() {
        this.rootView = null;
    }

    public int[] getStyleAttrs() {
        return styleAttrs;
    }

    public String getFragmentName() {
        return getClass().getName();
    }

    public final int getObjectId() {
        return hashCode();
    }

    protected int getExtraFlags() {
        return 0;
    }

    protected void onFragmentHide() {
        log("onHide");
        KeyboardUtils.hideKeyboard(getActivity());
    }

    protected void onFragmentShow() {
        log("onShow: isResumed = " + isResumed() + ", isVisible = " + isVisible());
    }

    public final void sendShowEvent() {
        postShowEvent((Context) null);
    }

    public final void sendHideEvent() {
        postHideEvent((Context) null);
    }

    /**
     * Valid only between onViewCreated and onDestroyView. Outside that window rootView is null and
     * this throws NullPointerException.
     */
    public final <T extends View> T findView(int id) {
        return this.rootView.findViewById(id);
    }

    public final void showShortToast(CharSequence charSequence) {
        // 0 and 1 are the values of Toast.LENGTH_SHORT and Toast.LENGTH_LONG.
        showToast(charSequence, 0);
    }

    protected void onLoadState(Bundle bundle) {
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // State is restored from the bundle before onLoadState runs, so subclass hooks see the
        // restored values.
        SaveInstanceStateHelper.getInstance().restoreState(bundle, false);
        // The subscription set and destroy subject are created before onLoadState and onReady, so
        // those hooks may already call addSubscription or bindToDestroy.
        this.subscriptions = new CompositeSubscription();
        this.destroySubject = rx.subjects.PublishSubject.create();
        onLoadState(bundle);
        onReady();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // 300 is passed to FragmentAnimUtils. If it returns null, the framework's default animation
        // is used.
        Animation animation = FragmentAnimUtils.createAnimation(this, enter, 300);
        return animation != null ? animation : super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View inflate = layoutInflater.inflate(getLayoutId(), viewGroup, false);
        if (inflate != null) {
            // Registered only so the attach and detach callbacks below can log.
            inflate.addOnAttachStateChangeListener(this);
        }
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The destroy signal is sent before the subscription set is cancelled.
        rx.subjects.PublishSubject<Void> subject = this.destroySubject;
        if (subject != null) {
            subject.onNext(null);
        }
        CompositeSubscription composite = this.subscriptions;
        if (composite != null) {
            composite.unsubscribe();
            // Nulling the set makes later addSubscription calls unsubscribe live subscriptions at
            // once instead of keeping them.
            this.subscriptions = null;
        }
        // Runs last, after every tracked subscription has been cancelled.
        onRelease();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        clearView();
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onFragmentHide();
        } else {
            onFragmentShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden on every pause, as well as on hide.
        KeyboardUtils.hideKeyboard(getActivity());
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Subclass state is written before SaveInstanceStateHelper saves, mirroring the restore-then-load
        // order in onCreate.
        onSaveState(bundle);
        SaveInstanceStateHelper.getInstance().saveState(bundle);
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        log("onViewAttachedToWindow: isResumed = " + isResumed() + ", isVisible = " + isVisible());
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Assigned before onViewReady so findView works inside it.
        this.rootView = view;
        onViewReady(bundle);
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        log("onViewDetachedFromWindow: isResumed = " + isResumed() + ", isVisible = " + isVisible());
    }

    protected void onReady() {
    }

    /**
     * With a FragmentActivity context, the event is tagged with the activity id (GKActivity) or
     * the context's hashCode. Any other context, including null, posts an untagged event.
     */
    private void postShowEvent(Context context) {
        int id;
        if (context instanceof FragmentActivity) {
            if (context instanceof GKActivity) {
                id = ((GKActivity) context).getActivityId();
            } else {
                id = context.hashCode();
            }
            RxBus.post(new ShowFragmentEvent(id, this));
            return;
        }
        RxBus.post(new ShowFragmentEvent(this));
    }

    /**
     * Null or already-unsubscribed subscriptions are ignored. After onDestroy, a live subscription
     * is unsubscribed immediately so nothing outlives the fragment.
     */
    public final void addSubscription(Subscription subscription) {
        CompositeSubscription composite = this.subscriptions;
        if (composite != null) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                composite.add(subscription);
            }
        } else if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    // Stops emitting once the fragment is destroyed and delivers on the main thread.
    public final <T> rx.Observable<T> bindToDestroy(rx.Observable<T> observable) {
        return observable.takeUntil(this.destroySubject).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    public final void showToast(CharSequence charSequence, int duration) {
        Activity activity = getActivity();
        // The toast is silently dropped unless the activity is alive, the fragment is visible with
        // the user-visible hint set, and the text is non-empty.
        if (activity != null && !activity.isFinishing() && isVisible() && getUserVisibleHint() && !TextUtils.isEmpty(charSequence)) {
            Toaster.show(charSequence, duration);
        }
    }

    public final void showLongToast(CharSequence charSequence) {
        showToast(charSequence, 1);
    }

    private void postHideEvent(Context context) {
        int id;
        if (context instanceof FragmentActivity) {
            if (context instanceof GKActivity) {
                id = ((GKActivity) context).getActivityId();
            } else {
                id = context.hashCode();
            }
            RxBus.post(new HideFragmentEvent(id, this));
            return;
        }
        RxBus.post(new HideFragmentEvent(this));
    }
}
