/*
 * Base activity that turns fragment commands posted on RxBus into fragment transactions across
 * three containers supplied by subclasses: main, secondary and current. onCreate creates the
 * shared subscription set and destroy signal, then calls initData, bindEvents and initContentView
 * in that order. bindEvents subscribes one handler per event type, and most handlers accept an
 * event only when its target is 0 (every instance) or equals getInstanceId. Handlers add, replace,
 * hide, show or remove fragments through private helpers. These commit synchronously unless the
 * transaction joins the back stack, and switch to the state-loss commit variants once the fragment
 * manager has saved state. onDestroy ends every bound stream and unsubscribes the set, and
 * activity and permission results are forwarded to shared singletons.
 */
package com.dorveria.handshake.common.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorveria.handshake.R;
import com.dorveria.handshake.common.permission.ActivityResultCallbacks;
import com.dorveria.handshake.common.permission.ActivityResultRouter;
import com.dorveria.handshake.common.permission.CameraCapturer;
import com.dorveria.handshake.common.permission.CodedPermissionRequester;
import com.dorveria.handshake.common.permission.PermissionRequester;
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction;
import com.dorveria.handshake.common.model.action.SafeAction;
import com.dorveria.handshake.common.model.bus.RxBus;
import com.dorveria.handshake.common.model.holder.CodeHolder;
import com.dorveria.handshake.common.model.holder.FragmentAnimConfig;
import com.dorveria.handshake.common.model.holder.FragmentEntry;
import com.dorveria.handshake.common.model.holder.FragmentHolder;
import com.dorveria.handshake.common.model.holder.FragmentPosition;
import com.dorveria.handshake.common.model.holder.FragmentRecord;
import com.dorveria.handshake.common.model.holder.IndexedFragment;
import com.dorveria.handshake.common.model.holder.IndexedFragmentEntry;
import com.dorveria.handshake.common.model.holder.LabelHolder;
import com.dorveria.handshake.common.model.holder.LevelHolder;
import com.dorveria.handshake.common.model.holder.TabInfo;
import com.dorveria.handshake.common.text.Toaster;
import com.dorveria.handshake.common.view.fragment.BaseFragment;
import com.dorveria.third.newrelicmobile.NewRelicManager;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public abstract class GKActivity extends LoggingActivity {

    /**
     * Emits once in onDestroy, and every stream wrapped by bindLifecycle completes on that
     * emission; it is created in onCreate.
     */
    private PublishSubject<Void> destroySignal;

    /**
     * Holds every subscription made through addSubscription while the activity is alive, and is
     * set to null in onDestroy so that later additions are unsubscribed at once.
     */
    private CompositeSubscription subscriptions;

    /**
     * Completes the stream when destroySignal fires and delivers items on the Android main thread,
     * so handlers may touch fragments and views. It relies on onCreate having created
     * destroySignal.
     */
    public final <T> Observable<T> bindLifecycle(Observable<T> observable) {
        return observable.takeUntil(destroySignal)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public final void showToast(CharSequence msg, int duration) {
        // Null or empty text is dropped, and no toast is shown once the activity is finishing.
        if (TextUtils.isEmpty(msg) || isFinishing()) {
            return;
        }
        Toaster.showToast(msg, duration);
    }

    public final void showShortToast(CharSequence msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public final void showLongToast(CharSequence msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }

    public final void clearBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry; the pop is
        // asynchronous, like any popBackStack call.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Removes, rather than hides, the fragment in the current container, and reveals the secondary
     * fragment if it is hidden, so the secondary content is what remains on screen.
     */
    public void showCurrentFragment() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(currentFragment);
        Fragment fragment = getSecondaryFragment();
        if (fragment != null && !fragment.isVisible()) {
            transaction.show(fragment);
        }
        // commitNow throws once the fragment manager has saved state, so the state-loss variant is
        // used after onSaveInstanceState; the same check appears in every commit below.
        if (fragmentManager.isStateSaved()) {
            transaction.commitNowAllowingStateLoss();
        } else {
            transaction.commitNow();
        }
    }

    public void hideCurrentFragment() {
        Fragment currentFragment = getCurrentFragment();
        // Nothing to do when the current container is empty or its fragment is already hidden.
        if (currentFragment == null || !currentFragment.isVisible()) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(currentFragment);
        Fragment fragment = getSecondaryFragment();
        if (fragment != null && !fragment.isVisible()) {
            transaction.show(fragment);
        }
        if (fragmentManager.isStateSaved()) {
            transaction.commitNowAllowingStateLoss();
        } else {
            transaction.commitNow();
        }
    }

    /**
     * Inverse of hideCurrentFragment: hides a visible secondary fragment and shows the current one
     * again, and returns early if the current fragment is missing or already visible.
     */
    public void switchToCurrentFragment() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || currentFragment.isVisible()) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = getSecondaryFragment();
        if (fragment != null && fragment.isVisible()) {
            transaction.hide(fragment);
        }
        transaction.show(currentFragment);
        if (fragmentManager.isStateSaved()) {
            transaction.commitNowAllowingStateLoss();
        } else {
            transaction.commitNow();
        }
    }

    /**
     * Adds on top of the main container, hiding whatever that container and the current container
     * showed.
     */
    private void addFragment(Fragment fragment) {
        addFragmentToContainer(getMainContainerId(),fragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to all three handlers in this order; each is expected to ignore
        // request codes it did not issue.
        ActivityResultRouter.INSTANCE.onActivityResult(requestCode, resultCode, data);
        CameraCapturer.INSTANCE.onActivityResult(requestCode, resultCode, data);
        ActivityResultCallbacks.INSTANCE.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the base class and the later layout
        // inflation use it.
        setTheme(R.style.Theme_GK);
        super.onCreate(savedInstanceState);
        NewRelicManager.getInstance().start(this.getApplication(), false);
        // Both fields must exist before bindEvents runs; otherwise addSubscription would
        // unsubscribe each new handler right away and bindLifecycle would have no signal to stop
        // on.
        subscriptions = new CompositeSubscription();
        destroySignal = PublishSubject.create();

        initData(savedInstanceState);
        bindEvents();
        initContentView(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (destroySignal != null) {
            // Completes every bindLifecycle stream before the subscription set is torn down.
            destroySignal.onNext(null);
        }
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both requesters receive every permission result.
        PermissionRequester.INSTANCE.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CodedPermissionRequester.INSTANCE.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void addSecondaryFragment(Fragment fragment) {
        addFragmentToContainer(getSecondaryContainerId(), fragment);
    }

    protected void initData(Bundle savedInstanceState) {}

    protected void initContentView(Bundle savedInstanceState) {
        setContentView(getLayoutId());
    }

    protected abstract int getLayoutId();

    /**
     * Registers one RxBus handler per event type. Each filter accepts target 0 as a broadcast and
     * otherwise only this instance's id; for example, an activity whose hashCode is 5021 handles
     * events addressed to 0 or 5021 and ignores one addressed to 7. Errors go to
     * IgnoreThrowableAction, and subclasses that override this should call super to keep the
     * routing.
     */
    protected void bindEvents() {
        addSubscription(bindLifecycle(RxBus.observe(FragmentPosition.class))
                .filter(new Func1<FragmentPosition, Boolean>() {

                    @Override
                    public Boolean call(FragmentPosition fragmentPosition) {
                        return fragmentPosition.getPosition() == 0 || fragmentPosition.getPosition() == getInstanceId();
                    }
                })
                .subscribe(new SafeAction<FragmentPosition>() {

                               @Override
                               public void handle(FragmentPosition fragmentPosition) {
                                   // A FragmentPosition is added over the secondary container,
                                   // hiding its previous fragment instead of removing it.
                                   addSecondaryFragment(fragmentPosition.getFragment());
                               }
                           },
                        new IgnoreThrowableAction()));

        addSubscription(bindLifecycle(RxBus.observe(FragmentRecord.class))
                .filter(new Func1<FragmentRecord, Boolean>() {

                    @Override
                    public Boolean call(FragmentRecord fragmentPosition) {
                        return fragmentPosition.getPosition() == 0 || fragmentPosition.getPosition() == getInstanceId();
                    }
                })
                .subscribe(new SafeAction<FragmentRecord>() {

                                @Override
                                public void handle(FragmentRecord fragmentRecord) {
                                    // A FragmentRecord is added to the main container in the same
                                    // hide-and-add way.
                                    addFragment(fragmentRecord.getFragment());
                                }
                            },
                        new IgnoreThrowableAction()));

        addSubscription(bindLifecycle(RxBus.observe(FragmentEntry.class))
                .filter(new Func1<FragmentEntry, Boolean>() {

                    @Override
                    public Boolean call(FragmentEntry fragmentEntry) {
                        return fragmentEntry.getPosition() == 0 || fragmentEntry.getPosition() == getInstanceId();
                    }
                })
                .subscribe(new SafeAction<FragmentEntry>() {

                               @Override
                               public void handle(FragmentEntry fragmentEntry) {
                                   // A FragmentEntry replaces whatever the secondary container
                                   // held.
                                   replaceSecondaryFragment(fragmentEntry.getFragment());
                               }
                           },
                        new IgnoreThrowableAction()));

        addSubscription(bindLifecycle(RxBus.observe(IndexedFragmentEntry.class))
                .filter(new Func1<IndexedFragmentEntry, Boolean>() {

                    @Override
                    public Boolean call(IndexedFragmentEntry fragmentEntry) {
                        return fragmentEntry.getIndex() == 0 || fragmentEntry.getIndex() == getInstanceId();
                    }
                })

                .subscribe(new SafeAction<IndexedFragmentEntry>() {

                               @Override
                               public void handle(IndexedFragmentEntry fragmentEntry) {
                                   // An IndexedFragmentEntry replaces the main container's
                                   // content.
                                   replaceMainFragment(fragmentEntry.getFragment());
                               }
                           },
                        new IgnoreThrowableAction()));

        addSubscription(bindLifecycle(RxBus.observe(FragmentHolder.class))
                .filter(new Func1<FragmentHolder, Boolean>() {

                    @Override
                    public Boolean call(FragmentHolder fragmentHolder) {
                        return fragmentHolder.getIndex() == 0 || fragmentHolder.getIndex() == getInstanceId();
                    }
                })
                .subscribe(new SafeAction<FragmentHolder>() {

                               @Override
                               public void handle(FragmentHolder fragmentHolder) {
                                   switchToFragment(fragmentHolder);
                               }
                           },
                        new IgnoreThrowableAction()));

        addSubscription(bindLifecycle(RxBus.observe(CodeHolder.class))
                .filter(new Func1<CodeHolder, Boolean>() {

                    @Override
                    public Boolean call(CodeHolder codeHolder) {
                        return codeHolder.getCode() == 0 || codeHolder.getCode() == getInstanceId();
                    }
                })
                .subscribe(new SafeAction<CodeHolder>() {

                               @Override
                               public void handle(CodeHolder codeHolder) {
                                   // A CodeHolder carries no fragment; its code is only used as
                                   // the address.
                                   hideCurrentFragment();
                               }
                           },
                        new IgnoreThrowableAction()));


        addSubscription(bindLifecycle(RxBus.observe(LevelHolder.class))
                .filter(new Func1<LevelHolder, Boolean>() {

                    @Override
                    public Boolean call(LevelHolder levelHolder) {
                        return levelHolder.getLevel() == 0 || levelHolder.getLevel() == getInstanceId();
                    }
                })
                .subscribe(new SafeAction<LevelHolder>() {

                               @Override
                               public void handle(LevelHolder levelHolder) {
                                   // A LevelHolder triggers showCurrentFragment, which removes the
                                   // current fragment and reveals the secondary one.
                                   showCurrentFragment();
                               }
                           },
                        new IgnoreThrowableAction()));


        addSubscription(bindLifecycle(RxBus.observe(IndexedFragment.class))
                .filter(new Func1<IndexedFragment, Boolean>() {

                    @Override
                    public Boolean call(IndexedFragment fragment) {
                        return fragment.getIndex() == 0 || fragment.getIndex() == getInstanceId();
                    }
                })
                .subscribe(new SafeAction<IndexedFragment>() {

                               @Override
                               public void handle(IndexedFragment fragment) {
                                   // With no fragment in the event, the main container's fragment
                                   // is removed; if that is empty too, nothing happens.
                                   Fragment frag=fragment.getFragment();
                                   if (frag==null){
                                       frag=getMainFragment();
                                   }
                                   if (frag!=null)removeFragment(frag);
                               }
                           },
                        new IgnoreThrowableAction()));


        addSubscription(bindLifecycle(RxBus.observe(FragmentAnimConfig.class))
                .filter(new Func1<FragmentAnimConfig, Boolean>() {

                    @Override
                    public Boolean call(FragmentAnimConfig fragment) {
                        return fragment.getIndex() == 0 || fragment.getIndex() == getInstanceId();
                    }
                })
                .subscribe(new SafeAction<FragmentAnimConfig>() {

                               @Override
                               public void handle(FragmentAnimConfig fragment) {
                                   handleFragmentReplace(fragment);
                               }
                           },
                        new IgnoreThrowableAction()));


        addSubscription(bindLifecycle(RxBus.observe(TabInfo.class))
                        .filter(new Func1<TabInfo, Boolean>() {

                            @Override
                            public Boolean call(TabInfo fragment) {
                                return fragment.getIndex() == 0 || fragment.getIndex() == getInstanceId();
                            }
                        })
                        .subscribe(new SafeAction<TabInfo>() {

                                       @Override
                                       public void handle(TabInfo fragment) {
                                           // Showing a dialog after state has been saved would
                                           // throw, so the event is dropped instead.
                                           if (getSupportFragmentManager().isStateSaved()){
                                               return;
                                           }
                                           DialogFragment dialogFragment = fragment.getTarget();
                                           String tag = fragment.getTag();
                                           // showNow adds the dialog synchronously, while show
                                           // commits it asynchronously; the flag only selects
                                           // between these two calls.
                                           if (fragment.isCancelable()){
                                               dialogFragment.showNow(getSupportFragmentManager(), tag);
                                           }else {
                                               dialogFragment.show(getSupportFragmentManager(), tag);
                                           }
                                       }
                                   },
                                new IgnoreThrowableAction()));


        // No address filter here, so every live instance removes its fragment carrying the given
        // tag.
        addSubscription(bindLifecycle(RxBus.observe(LabelHolder.class))

                        .subscribe(new SafeAction<LabelHolder>() {

                                       @Override
                                       public void handle(LabelHolder labelHolder) {
                            FragmentManager fragmentManager = getSupportFragmentManager();

                            // The fragment is looked up by tag, not by container, so it can be in
                            // any container or have no view at all.
                            Fragment fragment = fragmentManager.findFragmentByTag(labelHolder.getLabel());
                            if (fragment != null) {
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                transaction.remove(fragment);
                                if (fragmentManager.isStateSaved()) {
                                    // Plain commit is asynchronous, so the removal happens on a
                                    // later main-thread pass, unlike commitRemove.
                                    transaction.commitAllowingStateLoss();
                                } else {
                                    transaction.commit();
                                }
                            }
                       }
                                   },
                                new IgnoreThrowableAction()));

    }

    public final void replaceMainFragment(Fragment fragment){
        replaceFragmentAt(getMainContainerId(),fragment);
    }

    /**
     * Puts the home screen into the secondary container, under whatever the main container shows.
     */
    public final void showFragment(Fragment fragment) {
        replaceSecondaryFragment(fragment);
    }

    protected final void replaceSecondaryFragment(Fragment fragment){
        replaceFragmentAt(getSecondaryContainerId(),fragment);
    }

    /**
     * Removal runs synchronously through commitRemove, so getMainFragment and similar lookups
     * reflect it as soon as this returns.
     */
    private void removeFragment(Fragment fragment){
        commitRemove(fragment);
    }

    private void commitRemove(Fragment fragment){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(fragment);

        if (fragmentManager.isStateSaved()) {
            transaction.commitNowAllowingStateLoss();
        } else {
            transaction.commitNow();
        }
    }

    private void replaceFragmentAt(int containerViewId, Fragment fragment) {
        // No animations, no tag, no back stack and no forced state loss: a plain synchronous
        // replace.
        replaceFragmentInContainer(null, containerViewId, fragment, null, false, null, false);
    }

    /**
     * animatorIds needs at least four entries (enter, exit, pop enter, pop exit) or animations are
     * skipped; name becomes the fragment tag, and saveInStack together with allowStateLoss picks
     * one of the four commit methods below.
     */
    private void replaceFragmentInContainer(int[] animatorIds, int containerId, Fragment fragment,
                                            String name, boolean saveInStack, String backStackName, boolean allowStateLoss) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction;
        transaction = fragmentManager.beginTransaction();
        if (animatorIds != null && animatorIds.length >= 4) {
            transaction.setCustomAnimations(animatorIds[0], animatorIds[1], animatorIds[2], animatorIds[3]);
        }
        // replace removes every fragment already in the container before adding the new one.
        transaction.replace(containerId, fragment, name);
        if (saveInStack) {
            transaction.addToBackStack(backStackName);
        }
        // Transactions added to the back stack cannot be committed synchronously
        if ((allowStateLoss || fragmentManager.isStateSaved())) {
            if (saveInStack) {
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commitNowAllowingStateLoss();
            }
        } else {
            if (saveInStack) {
                transaction.commit();
            } else {
                transaction.commitNow();
            }
        }
    }

    /**
     * Container ids supplied by the subclass; the current container is the one targeted by the
     * switch, hide and show operations.
     */
    protected abstract int getCurrentContainerId();

    protected abstract int getSecondaryContainerId();

    protected abstract int getMainContainerId();

    private void addFragmentToContainer(int containerViewId, Fragment fragment) {
        // Same defaults as replaceFragmentAt: no animation, no tag, no back stack, synchronous
        // commit.
        addFragmentToContainer(null, containerViewId, fragment, null, false, null, false);
    }

    private void addFragmentToContainer(int[] animatorIds, int containerViewId, Fragment fragment,
                                        String tag, boolean saveInStack, String backStackName, boolean allowStateLoss) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // findFragmentById returns the most recently added fragment in that container, so only
        // that one is compared and hidden.
        Fragment previousFragment = getFragmentById(containerViewId);
        // Posting the fragment that already tops the container does nothing, which avoids adding
        // the same instance twice.
        if (fragment == previousFragment) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (animatorIds != null && animatorIds.length >= 4) {
            transaction.setCustomAnimations(animatorIds[0], animatorIds[1], animatorIds[2], animatorIds[3]);
        }
        if (previousFragment != null) {
            transaction.hide(previousFragment);
        }
        Fragment currentFragment = getCurrentFragment();
        // The current container's fragment is hidden as well, so the newly added one is not drawn
        // underneath it.
        if (currentFragment != null && currentFragment.isVisible()) {
            transaction.hide(currentFragment);
        }
        // A fragment already added elsewhere is only shown again; adding it a second time would
        // throw.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(containerViewId, fragment, tag);
        }
        if (saveInStack) {
            // The back-stack entry is named by the tag.
            transaction.addToBackStack(tag);
        }

        // Transactions added to the back stack cannot be committed synchronously
        if ((allowStateLoss || fragmentManager.isStateSaved())) {
            if (saveInStack) {
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commitNowAllowingStateLoss();
            }
        } else {
            if (saveInStack) {
                transaction.commit();
            } else {
                transaction.commitNow();
            }
        }
    }

    /**
     * Identity hash of this activity, used as the address in RxBus events; 0 is reserved for
     * broadcasts by every filter in bindEvents.
     */
    public final int getInstanceId() {
        return hashCode();
    }

    public final void addSubscription(Subscription subscription) {
        // A null or already-unsubscribed subscription is ignored. After onDestroy a live one is
        // cancelled immediately, so handlers registered late cannot outlive the activity.
        if (this.subscriptions != null) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscriptions.add(subscription);
            }
        } else {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    public final Fragment getSecondaryFragment() {
        return getFragmentById(getSecondaryContainerId());
    }

    /**
     * Puts the holder's fragment into the current container; a null fragment means "bring back the
     * current one".
     */
    private void switchToFragment(FragmentHolder fragmentHolder){
        Fragment currentFragment = getCurrentFragment();
        Fragment fragment = fragmentHolder.getFragment();
        if (fragment == null){
            fragment = currentFragment;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Animations come from a BaseFragment when it supplies at least four ids; otherwise four
        // zeros are used, and a zero id means no animation.
        int[] animationAttrs = null;
        if(fragment instanceof BaseFragment) {
            animationAttrs = ((BaseFragment) fragment).getAnimationAttrs();
        }
        if (animationAttrs == null || animationAttrs.length < 4) {
            animationAttrs = new int[4];
        }
        transaction.setCustomAnimations(animationAttrs[0], animationAttrs[1], animationAttrs[2], animationAttrs[3]);

        Fragment secondFragment = getSecondaryFragment();
        // The secondary fragment is hidden only when there is a target to show in its place.
        if (fragment != null && secondFragment != null && secondFragment.isVisible()) {
            transaction.hide(secondFragment);
        }

        boolean sameFragment = false;
        // Two BaseFragments count as the same when getClassName matches, so a new instance of the
        // same screen is discarded and the existing one shown. In every other case, including a
        // null target with an empty container, only identity counts.
        if(currentFragment instanceof BaseFragment && fragment instanceof BaseFragment) {
            if (((BaseFragment) currentFragment).getClassName().equals(((BaseFragment) fragment).getClassName())) {
                sameFragment = true;
            }
        }else if(currentFragment == fragment) {
            sameFragment = true;
        }

        if(sameFragment) {
            if (currentFragment != null && !currentFragment.isVisible()) {
                transaction.show(currentFragment);
            }
        }else {
            if (currentFragment != null) {
                transaction.remove(currentFragment);
            }
            // The new fragment is added without a tag after the old current one is removed in the
            // same transaction.
            transaction.add(getCurrentContainerId(), fragment, null);
        }

        if (fragmentManager.isStateSaved()) {
            transaction.commitNowAllowingStateLoss();
        } else {
            transaction.commitNow();
        }

    }

    private void handleFragmentReplace(FragmentAnimConfig fragmentAnimConfig){
        // Config fields map to the add parameters as follows: getTransitionName becomes the
        // fragment tag and back-stack name, isAnimated decides whether the transaction goes on the
        // back stack, and isRetain allows state loss. The fragment always lands in the secondary
        // container.
        addFragmentToContainer(fragmentAnimConfig.getAnimIds(),getSecondaryContainerId(),fragmentAnimConfig.getFragment(),fragmentAnimConfig.getTransitionName(),fragmentAnimConfig.isAnimated(),fragmentAnimConfig.getTag(),fragmentAnimConfig.isRetain());
    }

    private Fragment getFragmentById(int id) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        return fragmentManager.findFragmentById(id);
    }

    /**
     * Lets callers check before posting fragment events; after this returns true, the handlers
     * commit with state loss or drop dialogs.
     */
    public final boolean isFragmentStateSaved() {
        return getSupportFragmentManager().isStateSaved();
    }

    protected final int getBackStackCount() {
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    public final Fragment getMainFragment() {
        return getFragmentById(getMainContainerId());
    }

    /**
     * May be null when the current container is empty; every caller checks for that.
     */
    public final Fragment getCurrentFragment() {
        return getFragmentById(getCurrentContainerId());
    }

}
