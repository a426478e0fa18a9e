/*
 * Adapts the shared keyboard helper to the study room. Whether input and voice are enabled, the
 * hint text and the length limit are all derived from a ProfileViewModel obtained in onCreate, and
 * sent text or images go to the chat client. After the input is cleared, a per-second countdown
 * may block typing until it reaches zero. Every tick, and every change to the view model's loading
 * value, calls refreshInputBar so the bar re-reads these getters. Until onCreate finds a fragment,
 * the getters fall back to disabled, null or the base values.
 */
package com.dorveria.handshake.feature.studyroom.view.viewhelper

import android.view.View
import android.os.CountDownTimer
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dorveria.handshake.R
import com.dorveria.handshake.room.ProfileViewModel
import com.dorveria.handshake.common.keyboard.KeyboardHelper
import com.dorveria.handshake.feature.studyroom.helper.SRChatClient

class SRKeyboardHelper(private val chatClient: SRChatClient) : KeyboardHelper() {

    /**
     * Seconds left before input reopens. 0 means no countdown is blocking input.
     */
    private var countdownSeconds = 0
    private var countDownTimer: CountDownTimer? = null

    private lateinit var viewModel: ProfileViewModel


    /**
     * viewModel is assigned only when onCreate finds a fragment, so every getter checks this
     * first.
     */
    private fun hasViewModel() = ::viewModel.isInitialized


    private val viewModelObserver = Observer<Boolean> {
        refreshInputBar()
    }


    // Starts the countdown until the user may speak again, refreshing the input bar every second
    private fun hideInputBar() {
        if (!hasViewModel()) {
            return
        }
        val itemInItems = viewModel.hasItemInItems
        if (!itemInItems) {
            return
        }
        val timeInterval = viewModel.profile?.timeInterval
                ?: return
        if (timeInterval <= 0) {
            return
        }
        // Any earlier timer is cancelled so that two timers never decrement the same counter.
        countDownTimer?.cancel()
        countdownSeconds = timeInterval
        countDownTimer = object : CountDownTimer(timeInterval * 1000L, 1000L) {
            override fun onFinish() {
                countdownSeconds = 0
                refreshInputBar()
            }

            // The refresh runs before the decrement, so the bar first shows the current count.
            // onFinish then sets 0 whatever the ticks left.
            override fun onTick(millisUntilFinished: Long) {
                refreshInputBar()
                countdownSeconds -= 1
            }
        }
        countDownTimer?.start()
        refreshInputBar()
    }


    /**
     * Stopping the timer and zeroing the counter stops the countdown from keeping isInputEnabled
     * false after a reset.
     */
    override fun reset() {
        super.reset()
        countDownTimer?.cancel()
        countdownSeconds = 0
    }


    override fun getHint(): String? {
        if (!hasViewModel()) {
            return null
        }
        val hasItemInTags = viewModel.hasItemInTags
        // The order matters. With no item in tags, a false isLoading wins over the countdown,
        // which matches the checks in isInputEnabled.
        return when {
            hasItemInTags -> "友善发言哦"
            !viewModel.isLoading -> "旁听1分钟后可发言"
            countdownSeconds > 0 -> "${countdownSeconds}秒后可继续发言"
            else -> "友善发言哦"
        }
    }


    override fun getMaxLength(): Int {
        if (!hasViewModel()) {
            return super.getMaxLength()
        }
        val hasItemInItems = viewModel.hasItemInItems
        val profileLimit = viewModel.profile?.perMsgWordLimit
        return when {
            // Falls back to 200 when the profile or its limit is null.
            hasItemInItems -> profileLimit ?: 200
            else -> super.getMaxLength()
        }
    }


    override fun initViews() {
        super.initViews()
        fragment?.findView<View>(R.id.inputContainer)?.apply {
            setBackgroundResource(R.color.transparent)
        }
        inputEditText?.apply {
            setBackgroundResource(R.drawable.bg_keyboard_input)
            setTextColor(ContextCompat.getColor(context, R.color.keyboard_input_text))
        }
    }


    override fun isInputEnabled(): Boolean {
        if (!hasViewModel()) {
            return false
        }
        if (viewModel.hasItemInTags) {
            return true
        }
        // Example: with isLoading true but 5 seconds still counting, this returns false until the
        // timer finishes.
        return viewModel.isLoading && countdownSeconds == 0
    }


    override fun isVoiceEnabled(): Boolean {
        return when {
            hasViewModel() -> viewModel.hasItemInTags
            else -> false
        }
    }


    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        fragment?.let {
            viewModel = ViewModelProvider(it).get(ProfileViewModel::class.java)
            viewModel.loading.observe(it, viewModelObserver)
        }
    }


    override fun clearInput() {
        super.clearInput()
        // Clearing restarts the countdown when there is an item in items and the profile sets a
        // positive timeInterval.
        hideInputBar()
    }


    override fun onTextSend(text: String) {
        chatClient.sendMessage(text)
    }


    override fun onImagesSend(imageList: List<String>) {
        chatClient.sendMessageList(imageList)
    }
}
