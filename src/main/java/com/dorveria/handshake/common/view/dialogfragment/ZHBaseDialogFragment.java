/*
 * Base class for layout-backed dialog fragments that ties RxJava work to the fragment's lifetime,
 * sizes the dialog window from its arguments, and posts TabInfo events on the RxBus. onCreate
 * restores SaveInstanceStateHelper state, creates the subscription bag and the destroy signal,
 * then runs readArguments and onInitialize. onDestroy fires the signal, unsubscribes the bag and
 * nulls it, so any later bindSubscription call cancels its subscription at once. readArguments
 * takes the window style and width fraction written by putStyle or putDialogParams, plus six
 * tracking strings for paramHolder, and onStart applies that style to the window. rootView is set
 * in onViewCreated and cleared in onDestroyView, so findView works only between those two
 * callbacks.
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
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.dorveria.handshake.common.model.bus.RxBus;
import com.dorveria.handshake.common.model.holder.TabInfo;
import com.dorveria.handshake.common.permission.SaveInstanceStateHelper;
import com.dorveria.handshake.common.html.FragmentAnimUtils;
import com.dorveria.handshake.common.html.DisplayUtils;
import com.dorveria.handshake.common.view.activity.GKActivity;
import com.dorveria.handshake.analytics.bundle.SensorsBundles;
import com.dorveria.handshake.tracking.SensorsEventParams;

import rx.Subscription;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public abstract class ZHBaseDialogFragment extends LoggingDialogFragment {
    /**
     * Width fraction used by style 0 when the arguments do not carry one.
     */
    private static final Float DEFAULT_WIDTH_PERCENT = 0.75f;  // 未明确指定 style 时，设置默认的宽度

    // Subscription bag
    private CompositeSubscription mSubscriptions;

    /**
     * Emits once, in onDestroy; bindLifecycle passes it to takeUntil so that bound streams
     * complete when the fragment is destroyed.
     */
    private PublishSubject<Void> mDestroySignal;

    /**
     * findView dereferences this field, so calling findView before onViewCreated or after
     * onDestroyView throws a NullPointerException.
     */
    protected View rootView;

    protected String title;

    protected String subtitle;

    protected String confirmText;

    protected String cancelText;

    protected String message;

    protected String extraText;

    /**
     * Filled in readArguments from the six tracking strings read out of the arguments.
     */
    protected final SensorsEventParams paramHolder = new SensorsEventParams();
    /**
     * A second name for the same object as paramHolder, not a copy, so a change made through
     * either name is seen through both.
     */
    protected final SensorsEventParams SA_APP_VIEW_SCREEN_HELPER = paramHolder;

    /**
     * -1 means no style was chosen, and onStart then leaves the window size alone; onStart acts
     * only on the values 0 and 1.
     */
    private int dialogStyle = -1;

    private float widthPercent = DEFAULT_WIDTH_PERCENT;

    protected void clearRootView() {
        rootView = null;
    }

    protected abstract int getLayoutResId();

    public final int getHashKey() {
        return hashCode();
    }

    public final void dismissAndNotify() {
        postDialogEvent(null, null, false);
    }

    /**
     * Writes the style with the default 0.75 width fraction into params; readArguments reads only
     * getArguments(), so params has to be the bundle that becomes this fragment's arguments.
     */
    public void putStyle(Bundle params, int dialogStyle) {
        putDialogParams(params, dialogStyle, DEFAULT_WIDTH_PERCENT);
    }

    /**
     * Missing keys fall back to -1 and 0.75; with no arguments at all, both fields keep their
     * initial values.
     */
    protected void readArguments(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            dialogStyle = args.getInt("param_dialog_style", -1);
            widthPercent = args.getFloat("param_dialog_width_percent", DEFAULT_WIDTH_PERCENT);
        }
        // The six strings are read separately and then handed to paramHolder together, and
        // subclasses can also read them through the protected fields.
        title = SensorsBundles.getFrom(getArguments());
        subtitle = SensorsBundles.getFromCategory(getArguments());
        confirmText = SensorsBundles.getFromContent(getArguments());
        cancelText = SensorsBundles.getFromOrder(getArguments());
        message = SensorsBundles.getFromTag(getArguments());
        extraText = SensorsBundles.getFromStartTime(getArguments());
        paramHolder.setParams(title, subtitle, confirmText, cancelText, message,
            extraText);
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SaveInstanceStateHelper.getInstance().restoreState(savedInstanceState, false);
        mSubscriptions = new CompositeSubscription();
        // Initialize destroy signal
        mDestroySignal = PublishSubject.create();
        // readArguments runs before onInitialize, so onInitialize already sees dialogStyle,
        // widthPercent and the tracking fields.
        readArguments(savedInstanceState);
        onInitialize();
    }

    protected void onInitialize() {}

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = FragmentAnimUtils.create(this, enter, 300);
        if (animation != null) return animation;
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // requestWindowFeature has to be called before the dialog's content is set, which is
            // why the title is removed here, before the layout is inflated and returned.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = dialog.getWindow();
            if (window != null) {
                // Use a transparent window background
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    protected void onRelease() {}

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (mDestroySignal != null) {
            // Fires before the bag is unsubscribed, so streams bound with takeUntil end by
            // completing.
            mDestroySignal.onNext(null);
        }
        if (mSubscriptions != null) {
            mSubscriptions.unsubscribe();
            // Nulled so that a bindSubscription call after this point unsubscribes the incoming
            // subscription instead of adding it to a bag that is no longer in use.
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
        super.onSaveInstanceState(outState);
        onSaveState(outState);
        SaveInstanceStateHelper.getInstance().saveState(outState);
    }

    /**
     * 子类可以复写此方法来保存实例状态
     */
    protected void onSaveState(Bundle outState) {}

    @Override
    public void onStart() {
        // Runs on every start, so the size is applied again each time the dialog starts; for
        // styles other than 0 and 1, the unchanged attributes are written back.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                switch (dialogStyle) {
                    case 0:
                        // 按屏幕宽度的比例设置宽度
                        layoutParams.width = (int) (DisplayUtils.getScreenWidth() * widthPercent);
                        break;
                    case 1:
                        // Style 1 fills the screen in both directions.
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                        break;
                    default:
                        // 什么都不做
                        break;
                }
                window.setAttributes(layoutParams);
            }
        }
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        onViewReady(savedInstanceState);
    }

    /**
     * 在 onViewCreated 中调用
     */
    protected abstract void onViewReady(Bundle savedInstanceState);

    /**
     * Writes straight into bundle, which must not be null, and leaves its other keys unchanged;
     * the two keys are the ones readArguments reads back.
     */
    public void putDialogParams(Bundle bundle, int dialogStyle, float widthPercent) {
        Bundle arguments = bundle;
        arguments.putInt("param_dialog_style", dialogStyle);
        arguments.putFloat("param_dialog_width_percent", widthPercent);
    }

    protected final <T extends View> T findView(int viewId) {
        return rootView.findViewById(viewId);
    }


    /**
     * Bind subscription.
     *
     * @param subscription
     *            Subscription to bind
     */
    public final void bindSubscription(Subscription subscription) {
        // A null or already-unsubscribed subscription is ignored in both branches.
        if (mSubscriptions != null) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                mSubscriptions.add(subscription);
            }
        } else {
            // The bag is null before onCreate and after onDestroy, so a subscription bound at
            // those times is cancelled instead of kept.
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
        // Call only after onCreate, because mDestroySignal is created there; because observeOn
        // follows takeUntil, items are delivered on the main thread.
        return observable.takeUntil(mDestroySignal).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * @param duration 展示时长, {@link Toast#LENGTH_SHORT} 或 {@link Toast#LENGTH_LONG}
     */
    public final void showToast(CharSequence text, int duration) {
        Activity activity = getActivity();
        // Nothing is shown when the activity is missing or finishing, the fragment is not visible,
        // its user-visible hint is false, or the text is null or empty.
        if (activity != null && !activity.isFinishing() && isVisible() && getUserVisibleHint() && !TextUtils.isEmpty(text)) {
            Toast.makeText(activity, text, duration).show();
        }
    }

    /**
     * 使用 {@link Toast#LENGTH_SHORT} 显示
     */
    public final void showToast(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    /** Asks the host activity to show this dialog (the same event as dismissAndNotify). */
    public final void show() {
        // Posts the same event as open, showDialog and dismissAndNotify: a TabInfo with a null tag
        // and false.
        dismissAndNotify();
    }

    public final void open() {
        dismissAndNotify();
    }

    public final void showDialog() {
        dismissAndNotify();
    }

    public void dismissDialog() {
        // Because it allows state loss, this can be called after onSaveInstanceState without
        // throwing.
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


    /**
     * Every call in this class passes a null context, which fails both instanceof checks, so the
     * TabInfo is built without an id. A GKActivity context would tag the event with its instance
     * id, and any other FragmentActivity would tag it with its hashCode.
     */
    void postDialogEvent(Context context, String tag, boolean isConfirmed) {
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
}
