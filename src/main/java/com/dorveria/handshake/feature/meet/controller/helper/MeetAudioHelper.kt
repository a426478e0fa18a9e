/*
 * Drives a press-and-hold voice message flow for a meet detail screen. A record button asks for
 * microphone and storage permissions and, once they are granted, swaps the text input for a
 * hold-to-talk bar. Pressing that bar starts the recorder; a confirmed start shows a progress
 * dialog and a one-minute countdown, and lifting the finger, a cancelled gesture or the end of the
 * countdown stops recording. When the recorder reports it has stopped, the recording is merged and
 * uploaded, its URL and duration are posted to the meet as a voice message, and the fragment then
 * reloads its messages. initialize must run before recording does anything, unbind drops view
 * references and UI state, and release frees the recorder and uploader.
 */
package com.dorveria.handshake.feature.meet.controller.helper

import android.Manifest
import android.graphics.Color
import android.os.CountDownTimer
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.p.b.Question as AnonymityTarget
import com.dorveria.handshake.model4.QuestionRequest
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.Logger
import com.dorveria.handshake.common.permission.helper.PermissionHelper
import com.dorveria.handshake.common.model.ZipData3
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.feature.meet.view.dialogfragment.CreateVoiceMessageProgressDialogFragment
import com.dorveria.handshake.feature.meet.view.fragment.MeetDetailFragment
import com.dorveria.handshake.audio.SampleRangeCallback
import com.dorveria.handshake.audio.AudioRecordHelper as AudioRecorder
import com.dorveria.handshake.modules.audio.record.VoiceUploader
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.business.picture.model.PictureItem
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1

class MeetAudioHelper(meetDetailFragment: MeetDetailFragment) {

    private val fragment: MeetDetailFragment = meetDetailFragment

    private var recordButton: ImageView? = null
    private var stopButton: ImageView? = null
    private var talkButton: TextView? = null
    private var inputText: EditText? = null

    private var recorder: AudioRecorder? = null
    private var uploader: VoiceUploader? = null

    /**
     * Recorder setup and upload both take these same two values, so the uploaded audio is
     * described with the format it was recorded in.
     */
    private val sampleRate = 44100
    private val channelCount = 2

    /**
     * Cleared on press and set on release; the start callback reads it to tell whether the finger
     * was already lifted when the recorder reported its start.
     */
    private var isCanceled = false
    /**
     * Makes sendRecording return early while an upload is running; it is reset when the upload
     * stream ends, on success or error.
     */
    private var isUploading = false

    /**
     * Besides showing progress, a non-null dialog is what lets the stop callback in showUploading
     * go on to send the recording.
     */
    private var progressDialog: CreateVoiceMessageProgressDialogFragment? = null
    private var countDownTimer: CountDownTimer? = null

    /**
     * Recording and uploading return early while these are null, so this must be called before the
     * talk button is used.
     */
    fun initialize() {
        recorder = AudioRecorder(sampleRate, channelCount)
        uploader = VoiceUploader()
    }

    /**
     * Unlike release, this leaves the recorder and uploader alive; bindViews must run again before
     * the buttons work.
     */
    fun unbind() {
        recordButton = null
        stopButton = null
        talkButton = null
        inputText = null
        dismissProgressDialog()
        countDownTimer?.cancel()
        countDownTimer = null
    }

    fun release() {
        recorder?.let {
            it.stopRecording()
            it.release()
        }
        recorder = null
        uploader?.release()
        uploader = null
    }

    fun bindViews(rootView: View) {
        recordButton = rootView.findViewById(R.id.ibRecord)
        stopButton = rootView.findViewById(R.id.ibStop)
        talkButton = rootView.findViewById(R.id.tvHoldToTalk)
        inputText = rootView.findViewById(R.id.etInput)

        // Starts with the record button shown and the stop button hidden; showHoldToTalk and
        // showTextInput later swap the two.
        recordButton?.apply {
            visibility = View.VISIBLE
            setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(id: Int, view: View) {
                    requestRecordPermission()
                }
            })
        }

        stopButton?.apply {
            visibility = View.GONE
            setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(id: Int, view: View) {
                    showTextInput()
                }
            })
        }

        talkButton?.setOnTouchListener(touchListener)
    }

    /**
     * Proceeds only when a recorder and an uploader exist and no upload is in flight.
     */
    private fun sendRecording() {
        val recorder = recorder ?: return
        if (uploader == null) return
        if (isUploading) {
            return
        }
        isUploading = true
        // mergeAsync yields a string or null; a null is passed on as a null item, which
        // UploadDataAction ignores, so nothing is sent.
        val subscription = fragment.bindLifecycle(recorder.mergeAsync()
            .flatMap(Func1<String?, Observable<ZipData3<String, PictureItem, Long>>> {
                if (it != null) {
                    uploader!!.upload(it, sampleRate, channelCount)
                } else {
                    Observable.just<ZipData3<String, PictureItem, Long>>(null)
                }
            }))
            .doAfterTerminate(Action0 {
                isUploading = false
                // 关闭正在上传的 Dialog
                dismissProgressDialog()
            })
            .subscribe(UploadDataAction(fragment, this), UploadErrorAction(fragment))
        fragment.bindSubscription(subscription)
    }

    private fun dismissProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    private fun showTextInput() {
        recordButton?.visibility = View.VISIBLE
        stopButton?.visibility = View.GONE
        inputText?.visibility = View.VISIBLE
        talkButton?.visibility = View.GONE

        inputText?.requestFocus()
        KeyboardUtils.show(fragment.activity, inputText)

        fragment.scrollToMessageCreator()
    }

    /**
     * The grant result goes to PermissionAction, and errors from the request go to ErrorAction.
     */
    private fun requestRecordPermission() {
        val permissions = arrayOf(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        PermissionHelper.Requester.request(fragment, *permissions).subscribe(PermissionAction(fragment, this), ErrorAction())
    }

    private fun showProgressDialog() {
        // An earlier dialog is dismissed first, so at most one is referenced; if the activity is
        // gone, the new dialog is kept but not shown, and the stop callback can still send.
        progressDialog?.let { dismissProgressDialog() }
        progressDialog = CreateVoiceMessageProgressDialogFragment.create()
        fragment.activity?.supportFragmentManager?.let { progressDialog?.showNow(it, null) }
    }

    private fun showHoldToTalk() {
        recordButton?.visibility = View.GONE
        stopButton?.visibility = View.VISIBLE
        inputText?.visibility = View.GONE
        talkButton?.apply {
            visibility = View.VISIBLE
            setBackgroundResource(R.drawable.bg_voice_message_grey_radius_8)
            setTextColor(Color.parseColor("#999999"))
            text = "按住说话"
        }
        KeyboardUtils.hide(fragment.activity, inputText)

        fragment.scrollToMessageCreator()
    }

    /**
     * Called only after the recorder confirms it started while the finger is still down.
     */
    private fun startCountdown() {
        showProgressDialog()
        talkButton?.let {
            it.setBackgroundResource(R.drawable.bg_voice_message_color_radius_8)
            it.setTextColor(Color.parseColor("#666666"))
            it.text = "松手发送"
        }
        countDownTimer?.cancel()
        // Runs for sixty seconds, ticking each second; reaching the end stops and sends the
        // recording as if the finger had been lifted.
        countDownTimer = object : CountDownTimer(TimeUnit.MINUTES.toMillis(1), TimeUnit.SECONDS.toMillis(1)) {
            override fun onFinish() {
                showUploading()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Only the last ten seconds are reported; integer division truncates, so 9500 ms
                // left is reported as 9 seconds.
                if (millisUntilFinished <= TimeUnit.SECONDS.toMillis(10)) {
                    progressDialog?.logLifecycle("剩余${millisUntilFinished / TimeUnit.SECONDS.toMillis(1)}秒")
                }
            }
        }.also { it.start() }
    }

    /**
     * Stopping is asynchronous; the UI reset and the send happen in the recorder's stop callback.
     */
    private fun showUploading() {
        recorder?.stopRecording(object : AudioRecorder.StopCallback {
            override fun onStopped() {
                // Without a dialog nothing more happens and nothing is sent. This covers a failed
                // start, a release before the start was confirmed, and a later stop after an
                // upload has already dismissed the dialog.
                progressDialog?.let { progressDialog ->
                    progressDialog.logLifecycle("上传中")
                    talkButton?.apply {
                        setBackgroundResource(R.drawable.bg_voice_message_grey_radius_8)
                        setTextColor(Color.parseColor("#999999"))
                        text = "按住说话"
                    }
                    // Cancelling here keeps onFinish from calling showUploading a second time.
                    countDownTimer?.cancel()
                    countDownTimer = null
                    sendRecording()
                }
            }
        })
    }

    private val touchListener = object : View.OnTouchListener {
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            Logger.log("MeetAudioHelper", "event.action = ${event.action}")
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    isCanceled = false
                    // The start result arrives in a callback, possibly after the finger has
                    // already been lifted, hence the isCanceled check.
                    recorder?.startRecording(fragment, false, SilentRecordListener(), object : AudioRecorder.StartCallback {
                        override fun onResult(started: Boolean) {
                            Logger.log("MeetAudioHelper", "started = $started, isCanceled = $isCanceled")
                            if (started) {
                                // The finger left before the start was confirmed, so recording is
                                // stopped at once; no dialog was shown, so nothing is sent.
                                if (isCanceled) {
                                    showUploading()
                                } else {
                                    startCountdown()
                                }
                            } else {
                                showUploading()
                            }
                        }
                    })
                    // Consuming ACTION_DOWN keeps the later ACTION_UP or ACTION_CANCEL of this
                    // gesture coming to this listener.
                    return true
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    isCanceled = true
                    showUploading()
                    Logger.log("MeetAudioHelper", "isCanceled = $isCanceled")
                }
            }
            return false
        }
    }

    /**
     * Sends nothing when the meet id or the uploaded URL is null or empty.
     */
    private fun uploadVoice(
        fragment: MeetDetailFragment,
        meetId: String?,
        url: String?,
        duration: Long
    ) {
        if (!meetId.isNullOrEmpty() && !url.isNullOrEmpty()) {
            val request = QuestionRequest().also {
                it.type = "voice"
                it.urls = listOf(url)
                // Duration is treated as milliseconds and truncated to whole seconds, so 12800
                // becomes 12.
                it.duration = (duration / TimeUnit.SECONDS.toMillis(1)).toInt()
                it.content = ""
            }
            val subscription = fragment.bindLifecycle(fragment.sendMessage(meetId, request))
                    .subscribe(UploadDoneAction(fragment), ErrorHandler2(fragment))
            fragment.bindSubscription(subscription)
        }
    }

    companion object {

    }

    /**
     * Reloads the message list once the voice message is accepted; the response itself is ignored.
     */
    private class UploadDoneAction(private val fragment: MeetDetailFragment) : Action1<AnonymityTarget> {
        override fun call(result: AnonymityTarget?) {
            fragment.refreshMessages()
        }
    }

    private class UploadDataAction(private val fragment: MeetDetailFragment,
                           private val helper: MeetAudioHelper
    ) : Action1<ZipData3<String, PictureItem, Long>> {

        /**
         * data2 carries the uploaded URL and data3 the duration; a null item from a null merge
         * result sends nothing.
         */
        override fun call(t: ZipData3<String, PictureItem, Long>?) {
            if (t != null) {
                val meetId = fragment.meetId
                val url = t.data2.url
                helper.uploadVoice(fragment, meetId, url, t.data3)
            }
        }
    }

    private class UploadErrorAction(private val fragment: MeetDetailFragment) : Action1<Throwable> {
        override fun call(t: Throwable?) {
            fragment.showError(t?.message)
        }
    }

    private class PermissionAction(private val fragment: MeetDetailFragment,
                           private val helper: MeetAudioHelper
    ) : Action1<Boolean> {

        /**
         * A null result counts as a denial.
         */
        override fun call(granted: Boolean?) {
            if (granted == true) {
                helper.showHoldToTalk()
            } else {
                fragment.showError("请打开手机系统的设置，授权「示例应用」访问麦克风")
            }
        }
    }

    /**
     * Passed to the recorder on every start; it reports a 33 ms chunk duration and ignores both
     * range callbacks.
     */
    class SilentRecordListener : SampleRangeCallback {
        override fun getChunkDurationMs(): Int {
            return 33
        }

        override fun onLeftRange(max: Int, min: Int) {
        }

        override fun onRightRange(max: Int, min: Int) {
        }
    }
}
