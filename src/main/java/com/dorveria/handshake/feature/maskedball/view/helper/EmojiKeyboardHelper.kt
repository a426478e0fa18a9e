/*
 * Toggles an emoji panel for the chat input and closes it when the soft keyboard appears.
 * setFragment must come first: it stores the fragment weakly and reads the keyboard threshold.
 * initView then registers a global layout listener on the activity decor view and binds the toggle
 * button, the emoji list and its container. The toggle button's tag records whether the panel is
 * open. Opening hides the keyboard, builds the adapter on first use and posts UnreadCount. A
 * layout pass in which the visible frame's bottom moves up by more than the threshold closes the
 * panel while the fragment is resumed. unregisterLayoutListener detaches the listener from the
 * decor view.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import android.graphics.Rect
import android.text.TextPaint
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.PaintCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.feature.chat.model.UnreadCount
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.maskedball.view.adapter.EmojiKeyboardAdapter
import java.lang.ref.WeakReference

class EmojiKeyboardHelper : ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Each method re-reads this reference and stops if the fragment has been cleared.
     */
    private var fragmentRef: WeakReference<FDFragment?>? = null
    private var toggleButton: ImageView? = null
    private var emojiList: RecyclerView? = null
    private var emojiContainer: View? = null
    private var decorView: View? = null
    /**
     * Starts at 0, so the first layout pass computes 0 minus bottom, which is negative and is
     * never read as the keyboard opening.
     */
    private var lastBottom = 0
    /**
     * Stays 0 if setFragment got null. In that case any upward move of the bottom of at least one
     * pixel counts as the keyboard showing.
     */
    private var keyboardThreshold = 0

    private fun baseFragment(): FDFragment? = fragmentRef?.get()

    fun setFragment(fragment: FDFragment?) {
        fragmentRef = WeakReference(fragment)
        fragment?.resources?.let {
            keyboardThreshold = it.getDimensionPixelSize(R.dimen.viewHeight50)
        }
    }

    fun initView() {
        val baseFragment = baseFragment() ?: return
        registerLayoutListener(baseFragment.activity)

        val rootView = baseFragment.findView<ConstraintLayout>(R.id.keyboardLayout)
        toggleButton = baseFragment.findView<ImageView>(R.id.emojiButton)?.apply {
            setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(containerId: Int, view: View?) {
                    // The tag is true only after showEmojiList ran. A null or false tag is treated
                    // as closed and opens the panel.
                    if (view?.tag == true) {
                        hideEmojiPanel()
                    } else {
                        showEmojiPanel()
                        RxBus.post(UnreadCount(baseFragment.hashId))
                    }
                }
            })
        }
        // The emoji RecyclerView is the view with id indicatorList inside keyboardLayout.
        emojiList = rootView.findViewById<RecyclerView>(R.id.indicatorList)?.apply {
            setHasFixedSize(true)
        }
        emojiContainer = rootView.findViewById<View>(R.id.emojiContainer)
    }

    fun unregisterLayoutListener() {
        decorView?.let {
            it.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        }
    }

    override fun onGlobalLayout() {
        val rect = Rect()
        decorView?.getWindowVisibleDisplayFrame(rect)
        val bottom = rect.bottom
        // For example, with threshold 150, the bottom dropping from 1920 to 1100 gives 820 > 150,
        // so the keyboard counts as shown. When it closes, from 1100 to 1920, the difference is
        // negative and nothing happens.
        val keyboardShown = (lastBottom - bottom) > keyboardThreshold
        lastBottom = bottom

        // Layout passes while the fragment is not resumed only update lastBottom.
        if (baseFragment()?.isResumed == true && keyboardShown) {
            hideEmojiPanel()
        }
    }

    private fun registerLayoutListener(activity: android.app.Activity?) {
        decorView = activity?.window?.decorView
        decorView?.viewTreeObserver?.addOnGlobalLayoutListener(this)
    }

    private fun showEmojiPanel() {
        baseFragment()?.let {
            KeyboardUtils.hideKeyboardFromActivity(it.activity)
            showEmojiList()
        }
    }

    private fun showEmojiList() {
        val baseFragment = baseFragment() ?: return
        // An already visible list returns early, so the adapter, container and button state are
        // not touched again.
        if (emojiList?.visibility == View.VISIBLE) return
        emojiList?.run {
            // The adapter is built once, and later openings reuse it.
            if (adapter == null) {
                val emojiString = baseFragment.getString(R.string.emoji_list)
                // emoji_list is split on commas, and each entry is kept only if
                // PaintCompat.hasGlyph reports the paint can draw it. Entries the device cannot
                // render are dropped before the adapter sees them.
                val emojiStringList = emojiString.split(',')
                val emojiList = ArrayList<String>()
                emojiStringList.forEach {
                    val textPaint = TextPaint().apply {
                        textSize = 26.0f
                    }
                    if (PaintCompat.hasGlyph(textPaint, it)) {
                        emojiList.add(it)
                    }
                }
                adapter = EmojiKeyboardAdapter(emojiList, fragmentRef?.get()?.hashId ?: 0)
            }
            visibility = View.VISIBLE
        }
        emojiContainer?.visibility = View.VISIBLE
        toggleButton?.run {
            setImageResource(R.drawable.chat_toolbar_emoji_pressed)
            tag = true
        }
    }

    /**
     * Does nothing unless the list is visible, so frequent calls from onGlobalLayout have no
     * effect while the panel is closed.
     */
    fun hideEmojiPanel() {
        if (emojiList?.visibility != View.VISIBLE) return
        emojiList?.run {
            visibility = View.GONE
        }
        emojiContainer?.visibility = View.GONE
        toggleButton?.run {
            setImageResource(R.drawable.chat_toolbar_emoji_normal)
            tag = false
        }
    }
}
