/*
 * Runs a press-and-hold voice recording control inside a chat fragment and publishes each finished
 * clip on RxBus. The lifecycle observer must receive ON_CREATE before `bindViews` is called,
 * because `bindViews` resolves views through the fragment reference set there. A press starts the
 * recorder, whose amplitude callback lights the wave bars and whose start callback opens the
 * recording panel and a 60-second countdown. Sliding up past twice the button height arms cancel,
 * and releasing decides whether to send. After the recorder confirms it has stopped, the UI is
 * reset and, when sending, the merged PCM is compressed and posted as `AudioFileInfo`.
 */
package com.dorveria.handshake.feature.chat.controller

import android.Manifest
import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.R
import com.dorveria.handshake.audio.AudioHandleHelper
import com.dorveria.handshake.audio.AudioRecordHelper
import com.dorveria.handshake.audio.SampleRangeCallback
import com.dorveria.handshake.feature.chat.model.AudioFileInfo
import com.dorveria.handshake.feature.chat.model.UnreadCount
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.Pair
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.permission.PermissionRequester
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.call.controller.CallConferenceHelper
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.maskedball.view.fragment.ChatDetailFragment
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.ceil
import rx.Observable
import rx.functions.Action1

/**
 * 聊天页长按说话录音交互：长按开始、上滑取消、60s 自动发送，录音结果通过 RxBus 发出。
 */
open class ChatVoiceRecordHelper : LifecycleObserver {
    /**
     * Weak so this helper does not keep the fragment alive. Every fragment access goes through
     * `get()` and tolerates null.
     */
    private var fragmentRef: WeakReference<FDFragment>? = null
    private var recorder: AudioRecordHelper? = null
    private var transcriber: AudioHandleHelper? = null
    /**
     * Set while a merge-and-compress chain is running, so a second stop cannot start a parallel
     * upload. It is cleared on terminate.
     */
    private var isUploading = false
    /**
     * Rebuilt in `bindViews` from the six bar fields, in order, so the list index decides which
     * bar lights first.
     */
    private var waveBars: MutableList<ImageView?> = mutableListOf()
    /**
     * The same rate and channel count go to the recorder constructor and to `compressPcmFile`, so
     * the recorded PCM is described consistently.
     */
    private val sampleRate = 44100
    private val channelCount = 2
    /**
     * Set to true on release or cancel. A start callback that arrives after the finger has lifted
     * sees it and stops without sending.
     */
    private var isCanceled = false

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // If the owner is not an `FDFragment`, the reference holds null. The recorder and
        // transcriber are still created, but no event subscription is made.
        fragmentRef = WeakReference(owner as? FDFragment)
        recorder = AudioRecordHelper(sampleRate, channelCount)
        transcriber = AudioHandleHelper()
        val fragment = fragmentRef?.get() ?: return
        subscribeEvents(fragment)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        fragmentRef?.clear()
        fragmentRef = null
        // Stops any recording still in progress before the native resources are released and
        // dropped.
        recorder?.stopRecording()
        recorder?.release()
        recorder = null
        transcriber?.release()
        transcriber = null
    }

    protected var talkButton: TextView? = null
        private set
    private var keyboardSwitch: ImageView? = null
    private var voiceSwitch: ImageView? = null
    private var recordPanel: ConstraintLayout? = null
    private var slideCancelIcon: ImageView? = null
    private var timerLayout: LinearLayout? = null
    private var waveBar1: ImageView? = null
    private var waveBar2: ImageView? = null
    private var waveBar3: ImageView? = null
    private var waveBar4: ImageView? = null
    private var waveBar5: ImageView? = null
    private var waveBar6: ImageView? = null
    private var hintText: TextView? = null
    private var countdownText: TextView? = null
    private var cancelIcon: ImageView? = null
    private var messageInput: EditText? = null
    private var sendButton: ImageView? = null
    private var playButton: ImageView? = null
    private var recordTimer: CountDownTimer? = null
    /**
     * Whether the finger is currently more than twice the talk button height above where the press
     * began.
     */
    private var isCancelZone = false
    private var startY = 0f
    /**
     * Counts down from 60000 during a recording. A value of 0 means the timer already finished,
     * which blocks sending again on release.
     */
    private var remainingMillis = MAX_RECORD_DURATION_MS
    /**
     * Decided on release. The timer's `onFinish` reads it too, and at that point it still holds
     * the true set on press.
     */
    private var shouldSend = true

    @SuppressLint("ClickableViewAccessibility")
    fun bindViews() {
        // If the fragment is gone, every view stays null and the listeners below are simply not
        // attached.
        fragmentRef?.get()?.let { fragment ->
            keyboardSwitch = fragment.findView(R.id.keyboard_switch) as ImageView?
            voiceSwitch = fragment.findView(R.id.voice_switch) as ImageView?
            talkButton = fragment.findView(R.id.talk_btn) as TextView?
            recordPanel = fragment.findView(R.id.record_layout) as ConstraintLayout?
            slideCancelIcon = fragment.findView(R.id.slide_cancel_icon) as ImageView?
            timerLayout = fragment.findView(R.id.timer_layout) as LinearLayout?
            waveBar1 = fragment.findView(R.id.wave_bar_1) as ImageView?
            waveBar2 = fragment.findView(R.id.wave_bar_2) as ImageView?
            waveBar3 = fragment.findView(R.id.wave_bar_3) as ImageView?
            waveBar4 = fragment.findView(R.id.wave_bar_4) as ImageView?
            waveBar5 = fragment.findView(R.id.wave_bar_5) as ImageView?
            waveBar6 = fragment.findView(R.id.wave_bar_6) as ImageView?
            countdownText = fragment.findView(R.id.countdown_text) as TextView?
            hintText = fragment.findView(R.id.hint_text) as TextView?
            cancelIcon = fragment.findView(R.id.cancel_icon) as ImageView?
            messageInput = fragment.findView(R.id.message_input) as EditText?
            sendButton = fragment.findView(R.id.send_button) as ImageView?
            playButton = fragment.findView(R.id.play_voice_btn) as ImageView?
        }
        waveBars.clear()
        waveBars.addAll(listOf(waveBar1, waveBar2, waveBar3, waveBar4, waveBar5, waveBar6))

        keyboardSwitch?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(clickId: Int, view: View) {
                // Clicking the keyboard switch first asks for recording and storage permissions.
                // Voice mode is entered only if they are granted.
                fragmentRef?.get()?.let { requestPermissions(it) }
            }
        })
        voiceSwitch?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(clickId: Int, view: View) {
                // Returns from voice mode to text entry and shows the soft keyboard.
                hideRecordViews()
            }
        })

        talkButton?.setOnTouchListener(touchListener)
    }

    private val touchListener = View.OnTouchListener { _, event ->
        DebugLog.debug(TAG, "event.action = ${event.action}")
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A press is refused, with a toast, while a conference or call is active.
                // Returning false means the gesture's later events are not delivered here.
                val currentConference = ConferenceHelper.getCurrentConference()
                if (currentConference != null) {
                    fragmentRef?.get()?.showShortToast("正在语音通话，请稍后再试")
                    return@OnTouchListener false
                }
                val currentCall = CallConferenceHelper.getCurrentCall()
                if (currentCall != null) {
                    fragmentRef?.get()?.showShortToast("你正在通话中，请先结束通话")
                    return@OnTouchListener false
                }
                // Resets per-gesture state so values from a previous press cannot leak into this
                // one.
                isCanceled = false
                isCancelZone = false
                shouldSend = true
                startY = event.y
                recorder?.startRecording(
                    fragmentRef?.get()!!,
                    false,
                    object : SampleRangeCallback {
                        override fun onLeftRange(maxAudioSample: Int, minAudioSample: Int) {
                            // The larger magnitude of the two peaks drives the bars. For example,
                            // max 12000 and min -20000 give 20000.
                            val maxValue = maxOf(abs(maxAudioSample), abs(minAudioSample))
                            DebugLog.debug("GetAudioSampleRange", "maxAudioSample = $maxAudioSample, minAudioSample = $minAudioSample")
                            // `View.post` runs the alpha change on the UI thread. Nothing is
                            // updated if the timer layout is null.
                            timerLayout?.post { updateWaveBars(maxValue) }
                        }

                        override fun getChunkDurationMs(): Int = 33

                        override fun onRightRange(maxAudioSample: Int, minAudioSample: Int) = Unit
                    },
                    object : AudioRecordHelper.StartCallback {
                        override fun onResult(started: Boolean) {
                            DebugLog.debug(TAG, "started = $started, isCanceled = $isCanceled")
                            // If the recorder failed to start, the UI is reset without uploading.
                            if (!started) {
                                stopRecording(false)
                                return
                            }
                            if (isCanceled) {
                                stopRecording(false)
                            } else {
                                // Panel, timer and wave bars are shown only once the recorder
                                // confirms it has started.
                                startRecording()
                            }
                        }
                    },
                )
                true
            }
            MotionEvent.ACTION_MOVE -> {
                talkButton?.let { talk ->
                    isCancelZone = startY - event.y > talk.height * 2
                    updateTimerUi(remainingMillis, isCancelZone)
                }
                false
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                // Marks the gesture as over, so a late start callback stops instead of showing the
                // panel.
                isCanceled = true
                talkButton?.let { talk ->
                    shouldSend = startY - event.y < talk.height * 2 && remainingMillis > 0
                }
                stopRecording(shouldSend)
                DebugLog.debug(TAG, "isCanceled = $isCanceled")
                false
            }
            else -> false
        }
    }

    private fun startRecording() {
        // Disables the other input controls while recording so they cannot be used mid-clip.
        setTalkButtonSelected(true)
        recordPanel?.visibility = View.VISIBLE
        slideCancelIcon?.visibility = View.VISIBLE
        timerLayout?.visibility = View.VISIBLE
        hintText?.visibility = View.VISIBLE
        countdownText?.visibility = View.GONE
        cancelIcon?.visibility = View.GONE

        voiceSwitch?.isEnabled = false
        sendButton?.isEnabled = false
        playButton?.isEnabled = false

        remainingMillis = MAX_RECORD_DURATION_MS
        updateTimerUi(remainingMillis, isCancelZone)
        updateWaveBars(0)
        // Cancels any leftover timer before replacing it, so only one countdown ever drives
        // `remainingMillis`.
        recordTimer?.cancel()
        // Ticks once per second. `onFinish` zeroes the remaining time and stops, sending unless
        // the press already cleared `shouldSend`.
        recordTimer = object : CountDownTimer(MAX_RECORD_DURATION_MS, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                remainingMillis = millisUntilFinished
                updateTimerUi(remainingMillis, isCancelZone)
            }

            override fun onFinish() {
                remainingMillis = 0L
                stopRecording(shouldSend)
            }
        }.also { it.start() }
    }

    /** 合并录音并按采样率/声道数处理，结果通过 RxBus 发出 */
    private fun uploadRecording() {
        // Stops quietly if `onDestroy` already dropped the helpers, or if an upload is already
        // running.
        if (recorder == null || transcriber == null) return
        if (isUploading) return
        isUploading = true
        fragmentRef?.get()?.let { fragment ->
            val sampleRate = this@ChatVoiceRecordHelper.sampleRate
            val channelCount = this@ChatVoiceRecordHelper.channelCount
            // The chain is bound to the fragment lifecycle and added to its subscriptions.
            // `doOnTerminate` clears the flag on both success and error.
            fragment.addSubscription(
                fragment.bindToLifecycle(
                    recorder!!.mergeAsync().flatMap { merged ->
                        if (merged != null) {
                            transcriber!!.compressPcmFile(merged, sampleRate, channelCount)
                        } else {
                            // When the merge yields nothing, a null pair is emitted so that
                            // `SendAudioAction` posts nothing.
                            Observable.just<Pair<String, Long>>(null)
                        }
                    }
                ).doOnTerminate { isUploading = false }
                    .subscribe(
                        SendAudioAction(fragment),
                        ToastErrorAction(fragment),
                    ),
            )
        }
    }

    private fun requestPermissions(fragment: FDFragment) {
        PermissionRequester.requestPermissions(
            fragment,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
        ).subscribe(
            { granted ->
                if (granted) {
                    // The permissions are granted, so the voice input mode is shown.
                    showTextInput()
                } else {
                    fragmentRef?.get()?.showShortToast("请打开手机系统的设置，授权「示例应用」访问麦克风")
                }
            },
            IgnoreThrowableAction(),
        )
    }

    /**
     * Switches the bar into voice mode: the talk button replaces the text field and the soft
     * keyboard is hidden. The popup toggle is passed whether any trimmed text is present.
     */
    private fun showTextInput() {
        keyboardSwitch?.visibility = View.GONE
        voiceSwitch?.visibility = View.VISIBLE
        messageInput?.visibility = View.GONE
        talkButton?.visibility = View.VISIBLE
        recordPanel?.visibility = View.GONE
        setTalkButtonSelected(false)
        // The keyboard is hidden against the text field before the emoji helper reattaches, so the
        // field is still the focus target.
        KeyboardUtils.hideKeyboard(fragmentRef?.get()?.activity, messageInput)
        (fragmentRef?.get() as? ChatDetailFragment)?.emojiHelper?.attachKeyboard()
        val text = messageInput?.text?.toString()?.trim()
        (fragmentRef?.get() as? ChatDetailFragment)?.popupHelper?.toggle(!text.isNullOrEmpty(), isTextListShown = false)
    }

    /**
     * `UnreadCount` events whose count equals this fragment's `hashId` switch back to text mode
     * without opening the keyboard.
     */
    private fun subscribeEvents(fragment: FDFragment) {
        fragment.addSubscription(
            fragment.bindToLifecycle(RxBus.observe(UnreadCount::class.java))
                .filter { it.count == fragment.hashId }
                .subscribe(
                    { hideRecordViews(false) },
                    IgnoreThrowableAction(),
                ),
        )
    }

    /**
     * The reverse of `showTextInput`: the text field returns and takes focus, and the keyboard
     * opens only when requested.
     */
    private fun hideRecordViews(showKeyboard: Boolean = true) {
        keyboardSwitch?.visibility = View.VISIBLE
        voiceSwitch?.visibility = View.GONE
        messageInput?.visibility = View.VISIBLE
        talkButton?.visibility = View.GONE
        recordPanel?.visibility = View.GONE
        messageInput?.requestFocus()
        if (showKeyboard) {
            KeyboardUtils.showKeyboard(fragmentRef?.get()?.activity, messageInput)
        }
        val text = messageInput?.text?.toString()?.trim()
        (fragmentRef?.get() as? ChatDetailFragment)?.popupHelper?.toggle(!text.isNullOrEmpty(), isTextListShown = true)
    }

    /**
     * Open so that subclasses can restyle the pressed state. Callers toggle it when recording
     * starts and stops.
     */
    protected open fun setTalkButtonSelected(selected: Boolean) {
        talkButton?.let { button ->
            button.isSelected = selected
            button.text = if (selected) "松开 结束" else "按住 说话"
        }
    }

    private fun updateTimerUi(millis: Long, isCancelZone: Boolean) {
        // At 10 seconds or less, the wave view gives way to a numeric countdown. For example, 9500
        // ms shows "9" and exactly 10000 shows "10".
        if (millis <= 10_000) {
            slideCancelIcon?.visibility = View.GONE
            timerLayout?.visibility = View.GONE
            countdownText?.visibility = View.VISIBLE
            countdownText?.text = (millis / 1000).toString()
            hintText?.text = if (isCancelZone) "松开手指，取消发送" else "即将发送语音"
        } else {
            slideCancelIcon?.visibility = View.VISIBLE
            timerLayout?.visibility = View.VISIBLE
            countdownText?.visibility = View.GONE
            hintText?.text = if (isCancelZone) "松开手指，取消发送" else "上滑取消"
        }
        // The cancel icon follows only the cancel zone, in both branches.
        cancelIcon?.visibility = if (isCancelZone) View.VISIBLE else View.GONE
    }

    /** 按振幅（最大 32767）点亮相应数量的波形条 */
    private fun updateWaveBars(maxValue: Int) {
        // Scales the peak onto six bars. For example, 16000 × 6 / 32767 ≈ 2.93, which rounds up to
        // 3 lit bars. A value of 0 lights none, and 32768 (the magnitude of -32768) gives 7, which
        // lights all six.
        val activeCount = ceil(maxValue.toDouble() * waveBars.size / 32767).toInt()
        waveBars.forEachIndexed { index, view ->
            view?.alpha = if (index < activeCount) 1f else 0.24f
        }
    }

    private fun stopRecording(send: Boolean) {
        // The UI reset, timer cancel and upload wait until the recorder reports it has stopped.
        recorder?.stopRecording(object : AudioRecordHelper.StopCallback {
            override fun onStopped() {
                setTalkButtonSelected(false)
                recordPanel?.visibility = View.GONE
                voiceSwitch?.isEnabled = true
                sendButton?.isEnabled = true
                playButton?.isEnabled = true
                recordTimer?.cancel()
                recordTimer = null
                // Upload begins only after the stop callback, so merging runs on a stopped
                // recorder.
                if (send) {
                    uploadRecording()
                }
            }
        })
    }

    /**
     * Drops view references and the timer. The recorder and transcriber are released only by
     * `onDestroy`.
     */
    fun release() {
        keyboardSwitch = null
        voiceSwitch = null
        talkButton = null
        recordPanel = null
        slideCancelIcon = null
        timerLayout = null
        waveBar1 = null
        waveBar2 = null
        waveBar3 = null
        waveBar4 = null
        waveBar5 = null
        waveBar6 = null
        hintText = null
        countdownText = null
        cancelIcon = null
        messageInput = null
        sendButton = null
        playButton = null
        // Cancelling the timer keeps `onFinish` from calling `stopRecording` after the views are
        // gone.
        recordTimer?.cancel()
        recordTimer = null
    }

    /**
     * Posts the compression result with the fragment's `hashId`, so only subscribers filtering on
     * that id react. A null pair is ignored.
     */
    private class SendAudioAction(private val fragment: FDFragment) : Action1<Pair<String, Long>> {
        override fun call(pair: Pair<String, Long>?) {
            if (pair != null) {
                RxBus.post(AudioFileInfo(fragment.hashId, pair.data1, pair.data2))
            }
        }
    }

    /**
     * Shows the failure's message as a toast on the fragment that started the upload.
     */
    private class ToastErrorAction(private val fragment: FDFragment) : Action1<Throwable> {
        override fun call(error: Throwable) {
            fragment.showShortToast(error.message)
        }
    }

    companion object {
        /**
         * The recording limit, 60 seconds. It sets both the countdown length and the value
         * `remainingMillis` resets to.
         */
        private const val MAX_RECORD_DURATION_MS = 60_000L
        private const val TAG = "ChatVoiceRecordHelper"
    }
}
