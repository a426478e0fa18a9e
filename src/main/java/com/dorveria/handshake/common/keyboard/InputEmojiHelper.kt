/*
 * Manages an emoji panel next to a text input, reaching its host through EmojiHost. attach must
 * run first: it reads the keyboard threshold, adds a global layout listener to the decor view, and
 * binds the emoji button, list and container. The button's tag, true while the panel is open,
 * decides whether a click hides the panel or hides the keyboard and shows the panel. The layout
 * listener hides the panel when the visible frame's bottom rises by more than the threshold.
 * unregisterLayoutListener removes that listener.
 */
package com.dorveria.handshake.common.keyboard

import android.app.Activity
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
import com.dorveria.handshake.common.model.bus.RxBus as GKEventBus
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.feature.maskedball.view.adapter.EmojiKeyboardAdapter

class InputEmojiHelper(private val callback: EmojiHost) : ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Starts at 0, so the first layout pass gives a negative difference and never counts as the
     * keyboard appearing.
     */
    private var lastBottom = 0
    private var keyboardThreshold = 0
    private var decorView: View? = null

    private var emojiButton: ImageView? = null
    private var emojiContainer: View? = null
    private var emojiList: RecyclerView? = null

    // Hides the emoji panel when the visible frame shrinks by more than the threshold (soft keyboard shown).
    override fun onGlobalLayout() {
        val visibleFrame = Rect()
        decorView?.getWindowVisibleDisplayFrame(visibleFrame)
        val bottom = visibleFrame.bottom
        // With threshold 200, a bottom moving from 2000 to 1200 gives 800 and hides the panel,
        // while moving from 1200 back to 2000 gives -800 and does nothing.
        val keyboardShown = lastBottom - bottom > keyboardThreshold
        lastBottom = bottom
        if (callback.isResumed && keyboardShown) {
            hidePanel()
        }
    }

    private fun showPanel() {
        // Skips the whole body when the list is already visible, so repeated calls leave the
        // button state alone.
        if (emojiList?.visibility != View.VISIBLE) {
            emojiList?.let { list ->
                if (list.adapter == null) {
                    val emojiNames = callback.fragmentManager?.getString(R.string.emoji_names)
                    // Keep only the emojis the device can render.
                    val supportedEmojis = emojiNames?.split(',')?.filter { emojiName ->
                        val paint = TextPaint().apply { textSize = 26f }
                        PaintCompat.hasGlyph(paint, emojiName)
                    } ?: emptyList()
                    list.adapter = EmojiKeyboardAdapter(supportedEmojis, callback.maxLength)
                }
                list.visibility = View.VISIBLE
            }
            emojiContainer?.visibility = View.VISIBLE
            emojiButton?.apply {
                setImageResource(R.drawable.ic_emoji_keyboard_active)
                // This tag is what the click handler in attach reads to tell an open panel from a
                // closed one.
                tag = true
            }
        }
    }

    private fun hideKeyboardAndShowPanel() {
        KeyboardUtils.hideKeyboardFromActivity(callback.fragmentManager)
        showPanel()
    }

    private fun registerLayoutListener(activity: Activity?) {
        decorView = activity?.window?.decorView
        decorView?.viewTreeObserver?.addOnGlobalLayoutListener(this)
    }

    fun unregisterLayoutListener() {
        decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
    }

    fun attach() {
        // Falls back to 0 when no resources are available, so any drop in the frame bottom then
        // counts as the keyboard.
        keyboardThreshold = callback.fragmentManager?.resources?.getDimensionPixelSize(R.dimen.keyboard_threshold) ?: 0
        registerLayoutListener(callback.fragmentManager)

        val emotionKeyboard = callback.findView<ConstraintLayout>(R.id.emotion_keyboard)
        emojiButton = callback.findView<ImageView>(R.id.ivEmoji)
        emojiButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                if (view?.tag == true) {
                    hidePanel()
                } else {
                    hideKeyboardAndShowPanel()
                    // Each open from the button also posts an UnreadCount carrying maxLength on
                    // the bus.
                    GKEventBus.post(UnreadCount(callback.maxLength))
                }
            }
        })
        emojiList = emotionKeyboard?.findViewById(R.id.emoji_recycler_view)
        emojiContainer = emotionKeyboard?.findViewById(R.id.ll_emoji_keyboard)
    }

    fun hidePanel() {
        if (emojiList?.visibility == View.VISIBLE) {
            emojiList?.visibility = View.GONE
            emojiContainer?.visibility = View.GONE
            emojiButton?.apply {
                setImageResource(R.drawable.ic_emoji_keyboard_default)
                tag = false
            }
        }
    }

    fun setEmojiButtonEnabled(enabled: Boolean) {
        emojiButton?.isEnabled = enabled
    }

    interface EmojiHost : KeyboardCallback {
        val isResumed: Boolean
    }
}
