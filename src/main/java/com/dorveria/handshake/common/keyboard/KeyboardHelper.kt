/*
 * Base class for a fragment's input bar that joins one EditText to an emoji helper, an image
 * helper and a send/voice button helper. initViews looks up the views and then binds the helpers,
 * which call back into this class for views, limits and send actions. showInputBar and
 * refreshInputBar apply the enabled state, hint and length limit from the overridable hooks, and
 * subclasses receive the results through onTextSend and onImagesSend. Emoji events posted on RxBus
 * for this fragment are inserted at the cursor.
 */
package com.dorveria.handshake.common.keyboard

import android.view.View
import android.text.InputFilter
import android.widget.EditText
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.feature.blinddate.model.helper.FdFragmentObserver
import com.dorveria.handshake.feature.maskedball.model.event.AppendEmojiEvent

abstract class KeyboardHelper : FdFragmentObserver() {

  private var inputGroup: Group? = null
  protected var inputEditText: EditText? = null
    private set

  /**
   * When no fragment is attached, the emoji host reports that it is not resumed.
   */
  private val emojiHelper = InputEmojiHelper(object : HelperCallback(), InputEmojiHelper.EmojiHost {

    override val isResumed: Boolean
      get() = fragment?.isResumed ?: false
  })
  private val imageHelper = InputImageHelper(object : HelperCallback(), InputImageHelper.ImageHost {

    override fun onImagesSelected(imageList: List<String>) {
      onImagesSend(imageList)
    }

    override fun showMessage(text: String) {
      fragment?.showShortToast(text)
    }
  })
  /**
   * The getters read this class's fields on each call, so the helper sees the edit text that
   * initViews sets later.
   */
  private val sendButtonHelper = KeyboardSendButtonHelper(object : KeyboardSendButtonHelper.SendButtonCallback {
    override val inputEditText: EditText?
      get() = this@KeyboardHelper.inputEditText

    override val isVoiceEnabled: Boolean
      get() = this@KeyboardHelper.isVoiceEnabled()

    override fun <V : View> findView(id: Int): V? = fragment?.findView(id)

    override fun onSendClicked() {
      sendInputText()
    }
  })

  /**
   * The group and edit text must be found before the helpers bind, because sendButtonHelper
   * attaches its text watcher to inputEditText through its callback.
   */
  open fun initViews() {
    fragment?.let { host ->
      inputGroup = host.findView(R.id.group_input)
      inputEditText = host.findView(R.id.edit_text)
    }

    emojiHelper.attach()
    imageHelper.bindViews()

    sendButtonHelper.bindViews()
  }


  override fun onFragmentCreated() {
    super.onFragmentCreated()

    // The subscription is tied to the fragment's lifecycle. Errors are passed to
    // IgnoreThrowableAction, so they do not end the subscription.
    fragment?.apply {
      addSubscription(
        bindToLifecycle(RxBus.observe(AppendEmojiEvent::class.java))
          // only events posted for this fragment
          .filter { event ->
            event.eventFilter == hashId

          }
          .subscribe({ event ->
            event.emoji.let { emoji ->
              if (!emoji.isNullOrEmpty()) {
                // Empty or null emoji strings are skipped, so an event with no emoji leaves the
                // text unchanged.
                inputEditText?.insertText(emoji)
              }
            }
          }, IgnoreThrowableAction())
      )

    }
  }

  override fun onCreate(owner: LifecycleOwner) {
    super.onCreate(owner)

    imageHelper.start()
  }

  override fun onDestroy() {
    super.onDestroy()

    imageHelper.release()
  }

  /**
   * This drops the send button helper's view references, so initViews must run again before the
   * buttons respond.
   */
  open fun reset() {
    sendButtonHelper.reset()

    emojiHelper.unregisterLayoutListener()
  }

  fun show() {
    showInputBar()
  }

  fun hide() {
    hideInputBar()
  }

  /**
   * Hides the soft keyboard, removes focus, then closes the emoji panel, so all three input
   * surfaces end up closed.
   */
  fun dismissKeyboard() {
    KeyboardUtils.hideKeyboard(hostActivity, inputEditText)
    inputEditText?.clearFocus()
    emojiHelper.hidePanel()

  }

  protected open fun getHint(): String? = null

  /**
   * Falls back to 1000 when there is no fragment or context to read the resource from.
   */
  protected open fun getMaxLength(): Int =
    fragment?.context?.resources?.getInteger(R.integer.global_input_max_length) ?: 1000

  protected open fun isInputEnabled(): Boolean = false
  protected open fun isVoiceEnabled(): Boolean = false

  protected abstract fun onTextSend(content: String)
  protected abstract fun onImagesSend(images: List<String>)

  open fun clearInput() {
    inputEditText?.setText(null)
  }

  /**
   * Reapplies the hooks only while the bar is visible, and never requests focus.
   */
  fun refreshInputBar() {
    inputGroup?.let { group ->
      if (group.visibility == View.VISIBLE) {
        updateInputBar(false)
      }
    }
  }

  /**
   * Focus and the keyboard are requested only when the group changes from GONE to VISIBLE. A group
   * that is already visible or INVISIBLE is updated without focus.
   */
  private fun showInputBar() {
    var shouldUpdate = false
    inputGroup?.let { group ->
      if (group.visibility == View.GONE) {
        group.visibility = View.VISIBLE
        shouldUpdate = true
        inputEditText?.visibility = View.VISIBLE
      }
    }

    updateInputBar(shouldRequestFocus = shouldUpdate)
  }

  private fun updateInputBar(shouldRequestFocus: Boolean) {
    val enabled = isInputEnabled()

    inputEditText?.let { editText ->
      editText.isEnabled = enabled
      editText.hint = getHint()
      // Assigning filters replaces every existing InputFilter, so only this length limit stays on
      // the view.
      editText.filters = arrayOf(InputFilter.LengthFilter(getMaxLength()))
    }

    if (enabled) {
      if (shouldRequestFocus) {
        inputEditText?.requestFocus()
        KeyboardUtils.showKeyboard(hostActivity, inputEditText)
      }

    } else {
      // Disabling input also closes the keyboard and the emoji panel through dismissKeyboard.
      dismissKeyboard()
    }

    emojiHelper.setEmojiButtonEnabled(enabled)

    // The image button's visibility follows isVoiceEnabled, while its enabled state follows
    // isInputEnabled.
    imageHelper.setImageVisible(isVoiceEnabled())
    imageHelper.setImageEnabled(enabled)
    sendButtonHelper.setSendEnabled(enabled)

    // This runs last so the buttons reflect the current text and voice setting.
    sendButtonHelper.updateButtons()
  }

  private fun hideInputBar() {
    dismissKeyboard()

    inputGroup?.let { group ->
      if (group.visibility == View.VISIBLE) {
        group.visibility = View.GONE
      }
    }
  }

  
  /**
   * Sends the trimmed text, so "  hi " is sent as "hi" and text made only of spaces is not sent.
   * The field is not cleared here.
   */
  private fun sendInputText() {
    val content = inputEditText?.text?.trim() ?: return
    if (content.isEmpty()) return

    onTextSend(content.toString())
  }

  // Gives the input helpers access to the host fragment's views and activity
  private open inner class HelperCallback : KeyboardCallback {
    /**
     * The value is read again on each access, so subclass overrides of getMaxLength apply.
     */
    override val maxLength: Int
      get() = getMaxLength()

    override val fragmentManager: FragmentActivity?
      get() = hostActivity

    override fun <V : View> findView(id: Int): V? = fragment?.findView(id)
  }
}
