/*
 * Shows a dialog with a ten-second countdown that ends with a true result, unless the user taps
 * back (false) or taps the countdown text (true) first. readArguments reads the topic id and name,
 * builds the image options and logs a view event. onCreateContent wires the two buttons, shows the
 * starting count and loads a cover image from the boards service. onResume starts or restarts the
 * timer. onDismiss stops the timer and turns the stored result into the one terminal event of the
 * MaybeSubject that getResult hands to callers.
 */
package com.dorveria.handshake.feature.visitor.view.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.boards.BoardsClient
import com.dorveria.handshake.boards.api.BoardApi
import com.dorveria.handshake.boards.model.CaptainBoard
import com.dorveria.handshake.boards.model.CaptainItem
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import com.dorveria.third.sensorsanalytics.SensorsAnalytics

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.subjects.MaybeSubject

import java.util.HashMap
import java.util.concurrent.TimeUnit

import rx.functions.Action1
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import io.reactivex.Flowable
import rx.schedulers.Schedulers

class ListenCountdownDialog : StyledDialogFragment() {
    /**
     * Set only in onCreateContent, so showCountdown leaves the screen unchanged if called before
     * then.
     */
    private var countdownText: TextView? = null

    /**
     * Stays null when the dialog is dismissed without a button or the timer, and emitResult then
     * completes the subject without a value. Each path must set it before dismissing.
     */
    private var result: Boolean? = null

    /**
     * A MaybeSubject takes only its first terminal event and ignores later ones, so the caller
     * sees a single outcome even if onDismiss ran twice. It also replays that event to anyone who
     * subscribes later.
     */
    private val resultSubject: MaybeSubject<Boolean> = MaybeSubject.create()

    private fun emitResult() {
        result?.let {
            resultSubject.onSuccess(it)
        } ?: run {
            resultSubject.onComplete()
        }
    }

    /**
     * Held so that onDismiss and onResume can stop a running timer before it fires again.
     */
    private var countdownDisposable: Disposable? = null

    private var coverView: ImageView? = null

    /**
     * Built in readArguments, which runs before onCreateContent starts loadCover.
     */
    private var imageOptions: DisplayImageOptions? = null

    private var topicId: String? = null

    private var topicName: String? = null

    /**
     * Requests the flash captain board on the io scheduler and binds it to the fragment's
     * lifetime. It shows the first captain's avatar in coverView. Errors are passed to
     * IgnoreThrowableAction.
     */
    private fun loadCover() {
        addSubscription(
            bindUntilDestroy(
                BoardsClient.getInstance().createService(
                    BoardApi::class.java
                ).flashCaptain.subscribeOn(
                    Schedulers.io()
                )
            ).subscribe(
                Action1<CaptainBoard> {
                    val flashCaptainBoard: CaptainBoard? = it
                    var flashCaptain: CaptainItem? = null
                    // A null board, a null list or an empty list leaves flashCaptain null, so no
                    // image is loaded.
                    flashCaptainBoard?.captains?.let { captains ->
                        if (!captains.isEmpty()) {
                            flashCaptain = captains[0]
                        }
                    }
                    // A missing avatar leaves the cover view as the layout drew it.
                    flashCaptain?.captainAvatar?.let { avatar ->
                        ImageLoader.getInstance().displayImage(
                            avatar,
                            coverView,
                            imageOptions
                        )
                    }
                },
                IgnoreThrowableAction()
            )
        )
    }

    /**
     * Topic id and name may be null when the factory was given nulls, and they are logged as null.
     */
    private fun trackPopupView() {
        SensorsAnalytics.getInstance().track(
            "PopupView", HashMap<String, Any?>().apply {
                put("page_name", "暂无空位")
                put("topic_id", topicId)
                put("topic_name", topicName)
            }
        )
    }

    /**
     * intervalRange(1, 10, 1, 1, SECONDS) emits 1 through 10, one per second, starting after one
     * second. The on-screen text therefore runs 9, 8 … 0. After the tenth tick, about ten seconds
     * in, completion stores true and dismisses. observeOn keeps text updates and the dismissal on
     * the main thread.
     */
    private fun startCountdown() {
        countdownDisposable = Flowable.intervalRange(
            1L,
            10L,
            1L,
            1L,
            TimeUnit.SECONDS
        ).observeOn(
            AndroidSchedulers.mainThread()
        ).doOnComplete(
            Action {
                result = true
                dismissAllowingStateLoss()
            }
        ).subscribe(
            Consumer<Long> {
                showCountdown(it)
            },
            // errors of the countdown are ignored
            Consumer<Throwable> { }
        )
    }

    /**
     * Sends the same page and topic fields as trackPopupView, plus the label of the tapped
     * element.
     */
    private fun trackPopupClick(elementContent: String) {
        SensorsAnalytics.getInstance().track(
            "PopupClick", HashMap<String, Any?>().apply {
                put("page_name", "暂无空位")
                put("topic_id", topicId)
                put("topic_name", topicName)
                put("element_content", elementContent)
            }
        )
    }

    /**
     * Returns the subject itself, so a caller that subscribes after dismissal still receives the
     * stored outcome.
     */
    fun getResult(): MaybeSubject<Boolean> {
        postEmptyEvent()
        return resultSubject
    }

    /**
     * Disposing first stops a pending timer, so its completion cannot overwrite result or dismiss
     * a second time after the outcome has been emitted.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        countdownDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        emitResult()
    }

    /**
     * Disposing the old timer before starting a new one prevents two timers from running. A resume
     * therefore restarts the count from 10. For example, a resume four seconds in shows 9 again
     * one second later.
     */
    override fun onResume() {
        super.onResume()
        countdownDisposable?.dispose()
        startCountdown()
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.text_view_back)?.setOnClickListener(object :
            GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                // Set before dismissing so that onDismiss emits false.
                result = false
                dismissAllowingStateLoss()
                trackPopupClick("返回")
            }
        })
        countdownText = findViewById(R.id.text_view_countdown)
        // Passing 0 puts 10 on screen until the first tick arrives one second later.
        showCountdown(0)
        countdownText?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                // The user can accept early and get the same true result the timer would give.
                result = true
                dismissAllowingStateLoss()
                trackPopupClick("去旁听")
            }
        })
        coverView = findViewById(R.id.image_view_cover)
        loadCover()
    }

    /**
     * Uses requireContext, so it needs the fragment to be attached. The cover size is half the
     * pixel size of dimen_50. The argument keys must match those written by create.
     */
    override fun readArguments(arguments: Bundle?) {
        super.readArguments(arguments)
        val coverSize =
            resources.getDimensionPixelOffset(coverSizeRes) / 2
        imageOptions = BitmapUtils.buildOptions(
            coverSize,
            ContextCompat.getDrawable(requireContext(), R.color.board_avatar_default)
        )
        this.arguments?.apply {
            topicId = getString("topic_id_key")
            topicName = getString("topic_name_key")
        }
        trackPopupView()
    }

    private fun showCountdown(countdown: Long) {
        // Shows the seconds left as 10 minus the tick, e.g. tick 3 shows 7. Tick 0 shows 10.
        countdownText?.text = "去旁听(" + (10 - countdown) + ")"
    }

    private val coverSizeRes: Int
        get() = R.dimen.dimen_50

    override fun getLayoutId(): Int {
        return R.layout.dialog_fragment_listen_countdown
    }

    companion object Factory {
        /**
         * Null topic values are not written to the bundle, so getString returns null for them in
         * readArguments.
         */
        fun create(topicId: String?, topicName: String?): ListenCountdownDialog {
            val dialog = ListenCountdownDialog()
            val arguments = Bundle()
            dialog.putStyleAndWidth(arguments, 0, 0.9f)
            topicId?.run {
                arguments.putString("topic_id_key", this)
            }
            topicName?.run {
                arguments.putString("topic_name_key", this)
            }
            dialog.arguments = arguments
            return dialog
        }
    }
}
