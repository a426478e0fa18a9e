/*
 * Drives a floating bar for a popup chat fragment. On the fragment's ON_CREATE it finds the bar by
 * id in the hosting MainActivity, fills its title from the fragment's arguments and wires its
 * clicks. Tapping the bar finishes the activity through PopupFragmentHelper. The close icon opens
 * an exit dialog, and a true answer hides the bar and finishes the popup. Fragment and view are
 * held weakly, so once either is gone every method quietly does nothing.
 */
package com.dorveria.handshake.feature.conference.controller.helper

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.popup.view.fragment.PopupChatFragment2
import com.dorveria.handshake.popup.util.PopupFragmentHelper
import java.lang.ref.WeakReference
import rx.Observable
import rx.functions.Action1

class PopupChatFloatingViewHelper: LifecycleObserver{
    private var fragmentRef: WeakReference<FDFragment>? = null
    private var viewRef: WeakReference<View>? = null

    private val fragment: FDFragment?
        get() = fragmentRef?.get()
    private val view: View?
        get() = viewRef?.get()

    /**
     * Reads "station_type_key" only when the fragment is a PopupChatFragment2. "truth" and
     * "mindset" map to fixed titles; any other or missing value gives null, which clears the title
     * text.
     */
    private val stationTypeTitle: String?
        get() {
            return when ((fragment as? PopupChatFragment2)?.arguments?.getString(
                "station_type_key")) {
                "truth" -> {
                    "真心话大冒险"
                }
                "mindset" -> {
                    "三观大冒险"
                }
                else -> {
                    null
                }
            }
        }

    /**
     * The bar and its close icon share this listener and are told apart by view id.
     */
    private val clickListener = object : GKOnClickListener() {
        override fun onViewClicked(viewId: Int, view: View?) {
            when (viewId) {
                R.id.iv_close -> {
                    confirmExit()
                }
                R.id.ll_root -> {
                    PopupFragmentHelper.finishActivity(fragment?.activity)
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(lifecycleOwner: LifecycleOwner?) {
        DebugLog.debug(PopupChatFloatingViewHelper::class.java.simpleName, "onCreate")
        // An owner that is not an FDFragment stores a null reference, which turns the helper into
        // a no-op.
        fragmentRef = WeakReference(lifecycleOwner as? FDFragment)
        initFloatingView()
    }

    private fun initFloatingView() {
        // The bar is looked up in the activity's view tree, not the fragment's, and only when the
        // activity is a MainActivity.
        val rootView = (fragment?.activity as? MainActivity)?.findViewById<View>(R.id.ll_root)
        viewRef = WeakReference(rootView)
        rootView?.setOnClickListener(clickListener)
        val title = rootView?.findViewById<TextView>(R.id.tv_title)
        title?.text = stationTypeTitle
        val ivClose = rootView?.findViewById<ImageView>(R.id.iv_close)
        ivClose?.setOnClickListener(clickListener)
    }

    private fun confirmExit() {
        fragment?.run {
            // The dialog subscription is bound to the fragment's lifecycle and kept with its
            // subscriptions. Errors are swallowed, and only an emitted true leads to exit.
            addSubscription(bindToLifecycle(buildExitDialog()).subscribe(Action1<Boolean> {
                if (it == true) {
                    hide()
                    PopupFragmentHelper.finishPopup(fragment?.activity)
                }
            }, IgnoreThrowableAction()))
        }
    }

    private fun buildExitDialog(): Observable<Boolean> {
        // The returned result stream comes from the dialog's cancel-button binding.
        val builder = BuilderDialogFragment.Builder()
        builder.title = "确认退出“文字聊天室”吗？"
        builder.subtitle = "确认退出"
        builder.confirmText = "再等等"
        val dialog = builder.build()
        return dialog.bindCancelButton()

    }

    fun hide() {
        view?.setVisibilityAnimated(View.GONE)
    }

    fun show() {
        view?.setVisibilityAnimated(View.VISIBLE)
    }
}
