/*
 * Shows or hides an extra input panel on a chat screen and keeps it from overlapping the soft
 * keyboard. It follows an FDFragment's lifecycle: ON_CREATE keeps the fragment weakly and reads
 * the pixel threshold. ON_START binds the toggle and panel views and registers a global layout
 * listener on the window's decor view, and ON_DESTROY removes that listener. The toggle's tag
 * mirrors the panel's visibility, and each layout pass hides the panel when the visible frame
 * shrinks enough to mean the keyboard opened.
 */
package com.dorveria.handshake.common.keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.R
import com.dorveria.handshake.groupchat.model.PageEvent
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.ChatDetailFragment
import java.lang.ref.WeakReference

class InputAdditionHelper : LifecycleObserver, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Bottom of the visible display frame from the previous layout pass. It starts at 0, so on the
     * first pass the difference is negative and never counts as the keyboard being shown.
     */
    private var lastBottom = 0
    /**
     * How far, in pixels, the visible frame must shrink before the keyboard counts as shown. It
     * stays 0 when no fragment is available at ON_CREATE.
     */
    private var keyboardThreshold = 0
    private var fragmentRef: WeakReference<FDFragment>? = null
    private var toggleView: ImageView? = null
    private var panelView: ConstraintLayout? = null
    private var decorView: View? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // If the owner is not an FDFragment, the reference holds null and every later getFragment
        // call returns null, so the helper does nothing.
        fragmentRef = WeakReference(owner as? FDFragment)
        getFragment()?.resources?.getDimensionPixelSize(R.dimen.dp_80)?.let { keyboardThreshold = it }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val r = Rect()
        decorView?.getWindowVisibleDisplayFrame(r)
        // Example: lastBottom 1920 and curKeyboardBottom 1100 with a threshold of 240 give 820 >
        // 240, so the keyboard counts as shown. When the keyboard closes, the frame grows and the
        // difference turns negative.
        val curKeyboardBottom = r.bottom
        // keyboard shown
        val isKeyboardShown = lastBottom - curKeyboardBottom > keyboardThreshold
        lastBottom = curKeyboardBottom

        // The panel is hidden only while the fragment is resumed, so layout passes in a paused
        // fragment leave it alone.
        getFragment()?.takeIf { it.isResumed }?.takeIf { isKeyboardShown }?.also { hidePanel() }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        bindViews()
    }

    private fun attachLayoutListener(activity: Activity?) {
        // Detaching from the previous decor view first keeps the listener from being registered
        // twice, since onStart rebinds on every start.
        decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        decorView = activity?.window?.decorView
        decorView?.viewTreeObserver?.apply {
            addOnGlobalLayoutListener(this@InputAdditionHelper)
        }
    }

    private fun getFragment() = fragmentRef?.get()

    private fun dismissKeyboard() {
        getFragment()?.also {
            KeyboardUtils.hideKeyboard(it.activity)
            (it as? ChatDetailFragment)?.emojiHelper?.attachKeyboard()
            // Posts the fragment id on the bus after the keyboard is hidden.
            RxBus.post(PageEvent(it.fragmentId()))
        }
    }

    private fun bindViews() {
        getFragment()?.also {

            attachLayoutListener(it.activity)

            // bind additional panel
            val container = it.findView(R.id.info_box_status_container_in_root) as ConstraintLayout?
            toggleView = container?.findViewById<ImageView>(R.id.toggle_view)
            toggleView?.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClick(viewId: Int, view: View?) {
                    // The tag is true only after showPanel. An unset or false tag means the panel
                    // is hidden, so the click opens it.
                    if (view?.tag == true) {
                        hidePanel()
                        focusInput()
                    } else {
                        showPanel()
                    }
                }
            })
            panelView = it.findView(R.id.additional_panel) as ConstraintLayout?
        }
    }

    private fun showPanel() {
        // The keyboard is dismissed even when the panel is already visible or the fragment is
        // gone, because this runs before the early return below.
        dismissKeyboard()
        if (getFragment() == null || panelView?.visibility == View.VISIBLE) return

        panelView?.visibility = View.VISIBLE
        toggleView?.setTag(true)
    }

    fun hidePanel() {
        // Nothing changes unless the panel is visible, which also covers a null panel view.
        if (panelView?.visibility != View.VISIBLE) return

        panelView?.visibility = View.GONE
        toggleView?.setTag(false)
    }

    private fun focusInput() {
        val fragment = getFragment()
        (fragment as? ChatDetailFragment)?.also {
            it.getInputEditText()?.requestFocus()
            KeyboardUtils.showKeyboard(it.activity, it.getInputEditText())
        }
    }
}
