/*
 * Switches the area beside the input between a send button and a voice button. bindViews finds the
 * views, adds one TextWatcher to the callback's EditText and wires the send click. When the
 * trimmed text changes between blank and non-blank, the container's width animates over 100 ms.
 * updateButtons sets the final visibility at once and returns the width to wrap_content. reset
 * cancels the animation and drops the views, so bindViews must run again afterward.
 */
package com.dorveria.handshake.common.keyboard

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener

class KeyboardSendButtonHelper(private val callback: SendButtonCallback) {

  private var container: ViewGroup? = null
  private var sendButton: View? = null
  private var voiceButton: View? = null
  /**
   * Holds the running width animation so it can be cancelled before another one starts.
   */
  private var widthAnimator: ValueAnimator? = null
  /**
   * Kept so that a later bindViews removes the old watcher before adding a new one, and watchers
   * do not pile up.
   */
  private var textWatcher: TextWatcher? = null


  interface SendButtonCallback {
    val inputEditText: EditText?

    val isVoiceEnabled: Boolean

    fun <V : View> findView(id: Int): V?

    fun onSendClicked()
  }

  fun updateButtons() {
    cancelAnimation()

    // This uses the untrimmed length, so text made only of spaces shows the send button here,
    // while the watcher uses the trimmed text.
    val isEmpty = (callback.inputEditText?.text?.length ?: 0) <= 0

    if (!isEmpty) {
      sendButton?.visibility = View.VISIBLE
      voiceButton?.visibility = View.GONE

    } else {
      if (callback.isVoiceEnabled) {
        sendButton?.visibility = View.GONE
        voiceButton?.visibility = View.VISIBLE

      } else {
        sendButton?.visibility = View.GONE
        voiceButton?.visibility = View.GONE
      }
    }

    container?.apply {
      // Reassigning the params triggers a new layout, which undoes any width left over from an
      // animation.
      layoutParams = layoutParams
        ?.apply {
          width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }
  }

  fun reset() {
    cancelAnimation()

    container = null
    sendButton = null
    voiceButton = null
  }

  private fun cancelAnimation() {
    widthAnimator?.cancel()
    widthAnimator = null
  }

  fun bindViews() {
    container = callback.findView(R.id.layout_send_container)
    sendButton = container?.findViewById(R.id.button_send)
    voiceButton = container?.findViewById(R.id.button_voice)

    textWatcher?.let { callback.inputEditText?.removeTextChangedListener(it) }
    callback.inputEditText?.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      
      }

      override fun afterTextChanged(s: Editable?) {
        val content = s?.trim()

        updateSendState(!content.isNullOrEmpty())
      }
    }.also { textWatcher = it })

    sendButton?.setOnClickListener(object : GKOnClickListener() {
      override fun onViewClicked(id: Int, v: View) {
        callback.onSendClicked()
      }
    })
  }

  /**
   * An animation starts only on a change of state: the send button going from GONE to shown, or
   * from VISIBLE to hidden. Typing more characters does not restart it.
   */
  private fun updateSendState(enabled: Boolean) {
    if (enabled) {
      val button = sendButton
      if (button != null && button.visibility == View.GONE) {
        container?.let { root ->
          cancelAnimation()
          widthAnimator = createWidthAnimator(root, true)

        }
      }

    } else {
      val button = sendButton
      if (button != null && button.visibility == View.VISIBLE) {
        container?.let { root ->
          cancelAnimation()
          widthAnimator = createWidthAnimator(root, false)

        }
      }
    }
  }

  /**
   * Visibility changes first, then the width animates from the current width to the target. The
   * send target is size_20 plus size_28; otherwise it is size_28, or twice size_28 when voice is
   * enabled.
   */
  private fun createWidthAnimator(
      root: ViewGroup?,
      isSend: Boolean,
      duration: Long = 100
  ): ValueAnimator? {
    val voiceEnabled = callback.isVoiceEnabled

    if (root == null) {
      return null
    }

    if (isSend) {
      sendButton?.visibility = View.VISIBLE
      if (voiceEnabled) {
        voiceButton?.visibility = View.GONE
      }

    } else {
      sendButton?.visibility = View.GONE
      if (voiceEnabled) {
        voiceButton?.visibility = View.VISIBLE
      }
    }

    val currWidth = root.width

    val resources = root.resources
    val newWidth = if (isSend) {
      resources.getDimensionPixelOffset(R.dimen.size_20) +
        resources.getDimensionPixelOffset(R.dimen.size_28)

    } else {
      if (!voiceEnabled) {
        resources.getDimensionPixelOffset(R.dimen.size_28)

      } else {
        resources.getDimensionPixelOffset(R.dimen.size_28) * 2

      }
    }

    val animator = ObjectAnimator.ofInt(currWidth, newWidth).apply {
      this.duration = duration
    }

    animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {

      override fun onAnimationUpdate(animation: ValueAnimator) {
        root.layoutParams
          ?.let { (it as? ConstraintLayout.LayoutParams) }
          ?.apply {
            // Each frame writes the animated width into the container's ConstraintLayout params.
            width = animation.animatedValue as Int
          }.let { layoutParams ->
            root.layoutParams = layoutParams
          }
      }
    })

    animator.start()

    return animator
  }

  /**
   * This affects only the send button; the voice button's enabled state is left unchanged.
   */
  fun setSendEnabled(enabled: Boolean) {
    sendButton?.isEnabled = enabled
  }
}
