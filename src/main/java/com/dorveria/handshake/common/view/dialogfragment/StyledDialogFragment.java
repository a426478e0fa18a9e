/*
 * A dialog base with the same lifecycle flow as RxDialogFragment that also sizes its window from a
 * style stored in the arguments bundle. The putStyle methods write the style, the width percent
 * and an optional max width into a caller-supplied bundle. readArguments reads them back from
 * getArguments() during onCreate, and onStart applies them to the window's layout attributes.
 * readArguments also copies tracking fields from the arguments into trackParams. Rx binding uses a
 * composite subscription and a destroy signal that onDestroy emits and then clears.
 */
package com.dorveria.handshake.common.view.dialogfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.dorveria.handshake.analytics.bundle.SensorsBundles;
import com.dorveria.handshake.tracking.SensorsEventParams;
import com.dorveria.handshake.common.permission.SaveInstanceStateHelper;
import com.dorveria.handshake.common.model.bus.RxBus;
import com.dorveria.handshake.common.model.holder.TabInfo;
import com.dorveria.handshake.common.html.DisplayUtils;
import com.dorveria.handshake.common.html.FragmentAnimUtils;
import com.dorveria.handshake.common.view.activity.GKActivity;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public abstract class StyledDialogFragment extends LoggingDialogFragment {

    /**
     * ======================样式定义=================
     */
    protected static final int STYLE_FULL = 1;
    /**
     * The default dialogStyle of -1 matches none of these constants, so onStart then leaves the
     * window size and gravity as they are.
     */
    protected static final int STYLE_RATIO = 0;
    protected static final int STYLE_BOTTOM = 2;
    /**
     * Boxed Float, unboxed automatically wherever a float is needed.
     */
    private static final Float DEFAULT_WIDTH_PERCENT = 0.75f;

    /**
     * ====================sensors from 字段值===============
     */
    protected final SensorsEventParams trackParams = new SensorsEventParams();
    /**
     * Refers to the same instance as trackParams, so a change through either field shows in both.
     */
    protected final SensorsEventParams SA_APP_VIEW_SCREEN_HELPER = trackParams;
    protected String source;
    protected String title;
    protected String message;
    protected String confirmText;
    protected String cancelText;
    protected String imageUrl;
    private CompositeSubscription subscriptions;
    private rx.subjects.PublishSubject<Void> destroySignal;
    /**
     * dialog样式
     */
    private int dialogStyle = -1;
    /**
     * Stays 0.75 unless the arguments carry a width percent.
     */
    private float widthPercent = DEFAULT_WIDTH_PERCENT;
    protected View rootView;
    /**
     * 限制dialog可设置的最大width，仅在STYLE_RATIO样式下生效
     */
    private int maxWidth = Integer.MAX_VALUE;

    protected final <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    protected abstract int getLayoutId();

    protected void onContentReady() {
    }

    protected abstract void onCreateContent(Bundle savedInstanceState);

    protected void saveState(Bundle outState) {
    }

    /**
     * style的定义详见(STYLE_xxx)
     * _FULL ---> 显示1屏
     * _RATIO ---> 显示一定比例小于1屏比例宽度的dialog
     * _BOTTOM ---> 显示在屏幕底部
     *
     * @param src          src bundle
     * @param dialogStyle　dialog style
     */
    public void putStyle(Bundle src, int dialogStyle) {
        // Writes into the bundle passed in. The values take effect only if that bundle becomes the
        // fragment's arguments before onCreate, since readArguments reads getArguments().
        putStyleAndWidth(src, dialogStyle, DEFAULT_WIDTH_PERCENT);
    }

    /**
     * 扩展一个接口，穿进一个float范围在 0< float <1的浮点，来缩小限定dialog宽度
     *
     * @param src          src bundle
     * @param dialogStyle  dialog style
     * @param widthPercent 0< float <1
     */
    public void putStyleAndWidth(Bundle src, int dialogStyle, float widthPercent) {
        // These keys must match the ones readArguments reads.
        src.putInt("param_dialog_style", dialogStyle);
        src.putFloat("param_dialog_width_percent", widthPercent);
    }


    /**
     * 可以定制真实dialog可支持的最大宽度
     */
    public void putStyleWidthAndMax(Bundle src, int dialogStyle, float widthPercent, int maxWidth) {
        // Adds the max width on top of the style and percent. onStart uses it only for
        // STYLE_RATIO.
        putStyleAndWidth(src, dialogStyle, widthPercent);
        src.putInt("param_dialog_max_width", maxWidth);
    }

    /**
     * The parameter is not used; all values come from getArguments(). Without arguments, the style
     * stays -1, the percent 0.75 and the max width Integer.MAX_VALUE.
     */
    protected void readArguments(Bundle arguments) {
        if (getArguments() != null) {
            dialogStyle = getArguments().getInt("param_dialog_style", -1);
            widthPercent = getArguments().getFloat("param_dialog_width_percent", DEFAULT_WIDTH_PERCENT);
            maxWidth = getArguments().getInt("param_dialog_max_width", Integer.MAX_VALUE);
        }
        // Each field takes the value of the SensorsBundles getter on its line, whatever the
        // field's name suggests. For example, title holds getFrom's result and source holds
        // getFromStartTime's.
        title = SensorsBundles.getFrom(getArguments());
        message = SensorsBundles.getFromCategory(getArguments());
        confirmText = SensorsBundles.getFromContent(getArguments());
        cancelText = SensorsBundles.getFromOrder(getArguments());
        imageUrl = SensorsBundles.getFromTag(getArguments());
        source = SensorsBundles.getFromStartTime(getArguments());
        // Pushes the six values into the shared trackParams, so any change to these fields later
        // must be pushed again to be tracked.
        trackParams.setFromFields(title, message, confirmText, cancelText, imageUrl, source);
    }

    @Override
    public void onStart() {
        // super.onStart() runs first because DialogFragment shows its dialog there; the window
        // attributes are changed only afterwards.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                switch (dialogStyle) {
                    case STYLE_FULL:
                        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        break;
                    case STYLE_RATIO:
                        // Example: a screen 1080 px wide at 0.75 gives 810; with a max width of
                        // 720 the result is 720. Height and gravity are left unchanged in this
                        // style.
                        attributes.width = Math.min((int) (DisplayUtils.getScreenWidth() * widthPercent), maxWidth);
                        break;
                    case STYLE_BOTTOM:
                        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        attributes.gravity = Gravity.BOTTOM;
                        break;
                }
                // Runs for every style value, including unknown ones, in which case it writes back
                // unchanged attributes.
                window.setAttributes(attributes);
            }
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = FragmentAnimUtils.createAnimation(this, enter, 300);
        if (animation != null) {
            return animation;
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super result is ignored; the call keeps the logging and default behaviour.
        super.onCreateView(inflater, container, savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Must precede the dialog getting its content view, which happens after onCreateView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = dialog.getWindow();
            if (window != null) {

                window.setBackgroundDrawableResource(android.R.color.transparent);

            }
        }
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SaveInstanceStateHelper.getInstance().restoreStoredBundle(savedInstanceState, false);
        subscriptions = new CompositeSubscription();
        destroySignal = rx.subjects.PublishSubject.create();
        // readArguments runs during onCreate, before onStart, so the style fields are ready when
        // the window is sized.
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
        saveState(outState);
        SaveInstanceStateHelper.getInstance().saveBundle(outState);
    }

    protected void clearViews() {
        rootView = null;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The signal emits before unsubscribing, so streams bound with bindUntilDestroy complete
        // through takeUntil.
        if (destroySignal != null) destroySignal.onNext(null);
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            // Set to null so later addSubscription calls unsubscribe their argument immediately.
            subscriptions = null;
        }
        onDestroyHook();
    }

    protected void onDestroyHook() {
    }

    public final <T> Observable<T> bindUntilDestroy(Observable<T> observable) {
        return observable.takeUntil(destroySignal)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public final int getHashKey() {
        return hashCode();
    }

    public final void addSubscription(Subscription subscription) {
        // Before onCreate or after onDestroy, a live subscription is unsubscribed at once; null or
        // already finished ones are ignored.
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

    public final void showToast(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public final void showToast(CharSequence text, int duration) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()
                && isVisible()
                && getUserVisibleHint()
                && !TextUtils.isEmpty(text)) {
            // The toast uses the host activity as its context, and appears only under the
            // visibility and non-empty-text conditions above.
            Toast.makeText(activity, text, duration).show();
        }
    }

    /**
     * Package-private. Both callers in this class pass a null context, which takes the branch that
     * posts TabInfo without an instance id.
     */
    void postToBus(Context context, String data, boolean reset) {
        // 判断是否 FragmentActivity host
        if (context instanceof FragmentActivity) {
            int instanceId;
            if (context instanceof GKActivity) {
                instanceId = ((GKActivity) context).getInstanceId();
            } else {
                instanceId = context.hashCode();
            }
            RxBus.post(new TabInfo(instanceId, this, data, reset));
        } else {
            RxBus.post(new TabInfo(this, data, reset));
        }
    }

    public final void postEvent(String data) {
        // reset is always false here, unlike a variant that takes reset as a parameter.
        postToBus(null, data, false);
    }

    public final void postEmptyEvent() {
        postToBus(null, null, false);
    }

    /** Asks the host activity to show this dialog (the same event as postEmptyEvent). */
    public final void show() {
        postEmptyEvent();
    }

    public final void open() {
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
}
