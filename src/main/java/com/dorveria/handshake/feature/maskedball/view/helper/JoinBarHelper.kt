/*
 * Opens the bar square when a MemberCount event for the host fragment arrives on RxBus. ON_CREATE
 * stores the fragment, creates a UserInfoPresenter with this helper as callback, and subscribes to
 * those events. Each matching event runs checkAndJoinBar, which skips while busy, requires login
 * and refreshes an invalid profile before continuing. The join fetches the current bar id, shows
 * BarSquareFragment and posts EmptyHolder. ON_DESTROY disposes the presenter.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.feature.bar.utils.BarException
import com.dorveria.handshake.feature.bar.utils.BarRepository
import com.dorveria.handshake.feature.bar.view.fragment.BarSquareFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import rx.functions.Action1
import rx.functions.Func1
import java.lang.ref.WeakReference

class JoinBarHelper : LifecycleObserver, UserInfoPresenter.Callback {

    /**
     * Weak so the helper does not keep the fragment alive; without it, neither the event
     * subscription nor the join request is made.
     */
    private var fragmentRef: WeakReference<BaseFragment>? = null

    /**
     * Created in onCreate; its isLoading and isUserValid results decide whether checkAndJoinBar
     * continues.
     */
    private lateinit var checkProfileForBarHelper: UserInfoPresenter

    /**
     * Set when the bar id request starts and reset by doOnTerminate, so duplicate events during a
     * request do nothing.
     */
    private var joinInProgress = false

    private fun isUserLoggedIn(): Boolean {
        return if (UserSession.requireLogin()) {
            true
        } else {
            false
        }
    }

    private fun getHostFragment(): BaseFragment? {
        return fragmentRef?.get()
    }

    private class RoomIdFilter(private val fragment: BaseFragment) : Func1<MemberCount, Boolean> {
        override fun call(memberCount: MemberCount): Boolean {
            // Only MemberCount events whose pageId equals this host's hashId start a join check, so
            // events meant for other hosts are ignored.
            return memberCount.pageId == fragment.hashId
        }
    }

    /**
     * The subscription is bound to the fragment's lifecycle; stream errors are passed to
     * IgnoreThrowableAction.
     */
    private fun observeBarJoin() {
        getHostFragment()?.let {
            it.addSubscription(
                it.bindToLifecycle(
                    RxBus.observe(MemberCount::class.java)
                        .filter(RoomIdFilter(it))
                )
                    .subscribe(
                        Action1 { checkAndJoinBar() },
                        IgnoreThrowableAction()
                    )
            )
        }
    }

    /**
     * Shows the bar square for the fetched id, then posts EmptyHolder on RxBus.
     */
    private object BarSquareOpener : Action1<String> {
        override fun call(barId: String) {
            BarSquareFragment.newInstance(barId).postShowEvent()
            RxBus.post(EmptyHolder)
        }
    }

    /**
     * A BarException shows its own message; any other error falls back to the parent's handling.
     */
    private class BarErrorSubscriber(context: Context) :
        HttpErrorToastHandler(context) {
        override fun onError(throwable: Throwable) {
            when (throwable) {
                is BarException -> {
                    showError(throwable.message)
                }
                else -> {
                    super.onError(throwable)
                }
            }
        }
    }

    private fun requestBarJoin() {
        if (joinInProgress) {
            return
        }
        getHostFragment()?.let {
            joinInProgress = true
            it.addSubscription(
                it.bindToLifecycle(BarRepository.getCurrentBarId())
                    .doOnTerminate { joinInProgress = false }
                    .subscribe(
                        BarSquareOpener,
                        BarErrorSubscriber(it.requireContext())
                    )
            )
        }
    }

    /**
     * Checks run in this order: busy, profile loading, login, profile validity; the last one
     * refreshes the profile and waits for onSuccess instead of joining.
     */
    private fun checkAndJoinBar() {
        if (joinInProgress) {
            return
        }
        if (checkProfileForBarHelper.isLoading()) {
            return
        }
        if (!isUserLoggedIn()) {
            // 用户未登录
            return
        }
        if (!checkProfileForBarHelper.isUserValid()) {
            checkProfileForBarHelper.updateUserInfo()
            return
        }
        requestBarJoin()
    }

    /**
     * Called by the presenter after a profile refresh; it joins only while the fragment is
     * resumed, otherwise the event is dropped.
     */
    override fun onSuccess() {
        getHostFragment()?.let {
            if (it.isResumed) {
                requestBarJoin()
            }
        }
    }

    override fun onFail() {
        // do nothing
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        (owner as? BaseFragment)?.let {
            fragmentRef = WeakReference(it)
        }
        checkProfileForBarHelper = UserInfoPresenter(this)
        observeBarJoin()
    }

    /**
     * Releases the presenter created in onCreate.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        checkProfileForBarHelper.dispose()
    }
}
