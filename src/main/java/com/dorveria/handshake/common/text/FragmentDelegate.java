/*
 * Base for helpers that act for a fragment without keeping it alive. The fragment is held through
 * a weak reference, and each accessor fetches it first, returning null or -1, or doing nothing,
 * once it has been collected. Subclasses use these to reach the host activity, attach RxJava
 * subscriptions to the fragment and bind observables to its lifecycle.
 */
package com.dorveria.handshake.common.text;

import androidx.fragment.app.FragmentActivity;

import com.dorveria.handshake.common.view.fragment.BaseFragment;
import com.dorveria.handshake.common.view.fragment.FDFragment;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscription;

public class FragmentDelegate {

    private final WeakReference<FDFragment> fragmentRef;

    // 可以允许继承
    @SuppressWarnings("WeakerAccess")
    protected FragmentDelegate(FDFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    // 获取宿主 Fragment 所在的 Activity
    @SuppressWarnings("WeakerAccess")
    protected final FragmentActivity getHostActivity() {
        FragmentActivity hostActivity;
        // A collected fragment makes getActivity() throw on null, and the catch turns that into a
        // null activity.
        try {
            FDFragment fragment = fragmentRef.get();
            hostActivity = fragment.getActivity();
        } catch (Exception e) {
            hostActivity = null;
        }
        return hostActivity;
    }

    // 获取宿主 Fragment
    @SuppressWarnings("WeakerAccess")
    protected final FDFragment getFragment() {
        FDFragment fragment;
        try {
            fragment = fragmentRef.get();
        } catch (Exception e) {
            fragment = null;
        }
        if (fragment == null) {
            return null;
        }
        return fragment;
    }

    @SuppressWarnings("WeakerAccess")
    protected final int getContainerId() {
        int containerId;
        BaseFragment fragment = getFragment();
        if (fragment == null) {
            containerId = -1;
        } else {
            // The fragment's hash id serves as the container id; -1 means the fragment is gone.
            containerId = fragment.getHashId();
        }
        return containerId;
    }

    @SuppressWarnings("WeakerAccess")
    protected final void setTitle(CharSequence title) {
        BaseFragment fragment = getFragment();
        if (fragment != null) {
            // The title is shown as a short toast through the fragment.
            fragment.showShortToast(title);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public final void subscribe(Subscription subscription) {
        BaseFragment fragment = getFragment();
        if (fragment != null) {
            // The subscription is handed to the fragment's own subscription handling; with no
            // fragment the call does nothing.
            fragment.addSubscription(subscription);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public final <T> Observable<T> bindLifecycle(Observable<T> observable) {
        Observable<T> result = null;
        BaseFragment fragment = getFragment();
        if (fragment != null) {
            // Returns null when the fragment is gone, so callers must check before subscribing.
            result = fragment.bindToLifecycle(observable);
        }
        return result;
    }

}
