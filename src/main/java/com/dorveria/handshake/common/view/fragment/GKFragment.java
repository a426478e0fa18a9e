package com.dorveria.handshake.common.view.fragment;

import android.os.Bundle;
import android.view.View;

import rx.Subscription;

/**
 * Base fragment under a second set of hook names. BaseFragment owns the lifecycle (its onCreate,
 * onCreateView, onViewCreated, onDestroyView, onSaveInstanceState and onHiddenChanged are final);
 * this class hands each BaseFragment hook on to the names used here, so subclasses may hook in
 * through onLoadState, onReady, onViewReady, onSaveState, clearView and onRelease (or their other
 * names below), which run in the same fixed order. Each hook calls the next name, so a subclass
 * that overrides one and calls super keeps the rest running.
 */
public abstract class GKFragment
        extends BaseFragment
        implements View.OnAttachStateChangeListener {

    protected static final int[] styleAttrs = new int[]{
            2130772025,
            2130772026,
            2130772032,
            2130772031
    };

    // Runs last in onDestroy, after every tracked subscription has been cancelled.
    @Override
    protected void onReset() {
        super.onReset();
        onRelease();
    }

    protected void onRelease() {
        releaseData();
    }

    protected void releaseData() {
        clearState();
    }

    protected void clearState() {
    }

    // State is restored from the bundle before onLoadState runs, so subclass hooks see the
    // restored values.
    @Override
    protected void onLoadState(Bundle bundle) {
        initData(bundle);
    }

    protected void initData(Bundle bundle) {
        readArguments(bundle);
    }

    protected void readArguments(Bundle bundle) {
        restoreState(bundle);
    }

    protected void restoreState(Bundle bundle) {
    }

    // The subscription set and destroy signal exist before onReady, so it may already call
    // addSubscription or bindToDestroy.
    @Override
    protected void onReady() {
        subscribeEvents();
    }

    protected void subscribeEvents() {
        registerEvents();
    }

    protected void registerEvents() {
        registerEventListeners();
    }

    protected void registerEventListeners() {
    }

    @Override
    protected void onSaveState(Bundle bundle) {
        saveState(bundle);
    }

    protected void saveState(Bundle bundle) {
    }

    @Override
    protected int getLayoutId() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return getLayoutRes();
    }

    protected int getLayoutRes() {
        return 0;
    }

    // rootView is assigned before onViewReady so findView works inside it.
    @Override
    protected void onViewReady(Bundle bundle) {
        initView(bundle);
    }

    protected void initView(Bundle bundle) {
        initViews(bundle);
    }

    protected void initViews(Bundle bundle) {
        bindViews(bundle);
    }

    protected void bindViews(Bundle bundle) {
        setupViews(bundle);
    }

    protected void setupViews(Bundle bundle) {
        onViewCreated(bundle);
    }

    protected void onViewCreated(Bundle bundle) {
    }

    @Override
    protected void clearViews() {
        clearView();
        super.clearViews();
    }

    protected void clearView() {
        releaseViews();
    }

    protected void releaseViews() {
        onViewDestroyed();
    }

    protected void onViewDestroyed() {
    }

    @Override
    public int[] getAnimationAttrs() {
        return getStyleAttrs();
    }

    public int[] getStyleAttrs() {
        return styleAttrs;
    }

    public String getFragmentName() {
        return getClassName();
    }

    public final int getObjectId() {
        return getHashId();
    }

    public final int getFragmentId() {
        return getHashId();
    }

    public final int fragmentId() {
        return getHashId();
    }

    public final int getPageId() {
        return getHashId();
    }

    public final int hashId() {
        return getHashId();
    }

    public final int pageId() {
        return getHashId();
    }

    public final int getHashKey() {
        return getHashId();
    }

    public final int getPageKey() {
        return getHashId();
    }

    public final int getFragmentKey() {
        return getHashId();
    }

    public final int getModuleId() {
        return getHashId();
    }

    public final int getUniqueId() {
        return getHashId();
    }

    public final void showMessage(CharSequence text) {
        showShortToast(text);
    }

    public final void showToast(CharSequence text) {
        showShortToast(text);
    }

    protected int getExtraFlags() {
        return getStyleId();
    }

    @Override
    protected void onHide() {
        super.onHide();
        onFragmentHide();
    }

    protected void onFragmentHide() {
    }

    @Override
    protected void onShow() {
        super.onShow();
        onFragmentShow();
    }

    protected void onFragmentShow() {
        onFragmentVisible();
    }

    protected void onFragmentVisible() {
        onVisibleToUser();
    }

    protected void onVisibleToUser() {
    }

    public final void sendShowEvent() {
        postShowEvent();
    }

    public final void sendHideEvent() {
        postHideEvent();
    }

    /** Shows this fragment on top of the current screen (see BaseFragment.postShowEvent). */
    public final void start() {
        postShowEvent();
    }

    public final void open() {
        postShowEvent();
    }

    public final void startFragment() {
        postShowEvent();
    }

    public final void navigate() {
        postShowEvent();
    }

    public final void show() {
        postShowEvent();
    }

    /**
     * Valid only between onViewCreated and onDestroyView. Outside that window rootView is null and
     * this throws NullPointerException.
     */
    public final <T extends View> T findViewById(int id) {
        return findView(id);
    }

    public final void bindSubscription(Subscription subscription) {
        addSubscription(subscription);
    }

    // Stops emitting once the fragment is destroyed and delivers on the main thread.
    public final <T> rx.Observable<T> bindToDestroy(rx.Observable<T> observable) {
        return bindToLifecycle(observable);
    }

    public final <T> rx.Observable<T> bindLifecycle(rx.Observable<T> observable) {
        return bindToLifecycle(observable);
    }

    public final <T> rx.Observable<T> bindUntilDestroy(rx.Observable<T> observable) {
        return bindToLifecycle(observable);
    }

    public final <T> rx.Observable<T> bindObservable(rx.Observable<T> observable) {
        return bindToLifecycle(observable);
    }
}
