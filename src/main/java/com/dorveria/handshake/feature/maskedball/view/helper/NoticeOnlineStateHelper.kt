/*
 * Shows the user's online or offline state in a status text view on a fragment and lets them
 * change it through a popup. A fetch runs on resume while logged in with no state held, and on
 * every TitleBundleFlagArgs bus event; a TitleArgs event clears the state and hides the view. Call
 * bindViews before any state is assigned, since only an assignment to onlineState redraws the
 * view.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.dorveria.handshake.R
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.navigation.args.TitleArgs
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.blinddate.model.helper.FdFragmentObserver
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.view.popwindow.SetOnlineStatePopupWindow

class NoticeOnlineStateHelper : FdFragmentObserver() {
    private val fdFragment: FDFragment? get() = fragment
    private var statusView: AppCompatTextView? = null
    // 当前状态
    private var onlineState: OnlineStatusItem? = null
        set(value) {
            // Each assignment, null included, redraws the view, so fetch results, optimistic
            // updates, rollbacks and server replies all render the same way.
            field = value
            refreshStatusView()
        }
    // 设置状态的时候，是否正在请求中
    private var isUpdating = false
    // 获取状态的时候，是否正在请求中
    private var isRequesting = false
    // 设置状态的选项
    private val stateOptions = listOf(
        OnlineStatusHelper.getOnlineStatus(),
        OnlineStatusHelper.getOfflineStatus()
    )

    override fun onFragmentCreated() {
        super.onFragmentCreated()
        fdFragment?.run {
            // A TitleBundleFlagArgs event fetches even when a state is already held.
            addSubscription(bindToLifecycle(
                    RxBus.observe(TitleBundleFlagArgs::class.java))
                    .subscribe({ startRequestOnlineState() }, IgnoreThrowableAction()))
            addSubscription(bindToLifecycle(
                    RxBus.observe(TitleArgs::class.java))
                    .subscribe({ resetOnlineState() }, IgnoreThrowableAction()))
        }
    }

    fun bindViews() {
        fdFragment?.run {
            statusView = findView(R.id.status_text_view)
            statusView?.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, view: View?) {
                    showOnlineStatePopup()
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // 如果已经有了数据，无需请求
        if (UserSession.isLoggedIn() && onlineState == null) {
            startRequestOnlineState()
        }
    }

    /**
     * 开始请求
     */
    private fun startRequestOnlineState() {
        // Overlapping triggers, such as a resume and a bus event together, start a single fetch.
        // doAfterTerminate clears the flag after success or error, and errors are ignored, so the
        // old state stays.
        if (isRequesting) return
        fdFragment?.run {
            isRequesting = true
            addSubscription(bindToLifecycle(
                    OnlineStatusHelper.fetchOnlineStatus())
                    .doAfterTerminate { isRequesting = false }
                    .subscribe({ onlineState = it }, IgnoreThrowableAction()))
        }
    }

    private fun resetOnlineState() {
        onlineState = null
    }

    private fun showOnlineStatePopup() {
        if (!UserSession.requireLogin()) return
        val context = fdFragment?.context ?: return
        val sw = statusView ?: return
        val state = onlineState?.state
        // The current state string is passed with both options, or null when no state is held.
        // Each string the popup emits goes to updateOnlineState, and its errors and completion are
        // ignored.
        SetOnlineStatePopupWindow(context, stateOptions, state)
                .show(sw)
                .subscribe({ updateOnlineState(it) }, {}, {})
    }

    private fun updateOnlineState(onlineState: String) {
        if (isUpdating) return
        // Picking the state already shown sends no request. A pick made while an update is in
        // flight is dropped.
        if (this.onlineState?.state == onlineState) return
        fdFragment?.run {
            isUpdating = true
            // 需要保存上一个值，防止请求失败时，可以回退
            val tempState = this@NoticeOnlineStateHelper.onlineState
            // 上面保存值后，去更新页面
            this@NoticeOnlineStateHelper.onlineState = if (onlineState == "on") OnlineStatusHelper.getOnlineStatus() else OnlineStatusHelper.getOfflineStatus()

            // The view already shows the chosen option. doOnError puts back the saved value before
            // HttpErrorToastHandler runs. On success, the server's item replaces the local one and
            // its text is reported.
            addSubscription(bindToLifecycle(
                    OnlineStatusHelper.setOnlineStatus(onlineState))
                    .doAfterTerminate { isUpdating = false }
                    // 失败时回退
                    .doOnError { this@NoticeOnlineStateHelper.onlineState = tempState }
                    .subscribe({
                        this@NoticeOnlineStateHelper.onlineState = it
                        OnlineStatusHelper.reportOnlineStatus(it.text)
                    }, HttpErrorToastHandler(this))
            )
        }
    }

    private fun refreshStatusView() {
        statusView?.run {
            val state = onlineState
            if (state == null) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = state.text
            }
        }
    }
}
