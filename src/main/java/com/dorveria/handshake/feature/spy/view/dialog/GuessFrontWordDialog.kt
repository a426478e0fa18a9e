/*
 * Asks the player to type a guessed word within a 15-second countdown, then reports the outcome
 * once through a SingleSubject. Three actions fill the shared result object and dismiss the
 * dialog: submitting a non-blank word, tapping give-up, or letting the countdown run out.
 * onDismiss then stops the countdown and emits that object. The subject caches its single value,
 * so subscribers get the same result whether they subscribe before or after the dialog closes.
 */
package com.dorveria.handshake.feature.spy.view.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.subjects.SingleSubject
import io.reactivex.Flowable
import java.util.concurrent.TimeUnit

class GuessFrontWordDialog : StyledDialogFragment() {

    /**
     * Only the first onSuccess counts; any later emission is ignored and every subscriber sees
     * that first value.
     */
    private val resultSubject: SingleSubject<GuessFrontWordResult> = SingleSubject.create()
    private var imageOptions: DisplayImageOptions? = null
    private var disposable: Disposable? = null
    private var wordInput: EditText? = null
    private var giveUpButton: TextView? = null
    /**
     * Mutated by give-up, submit and the countdown; if the dialog is dismissed any other way it is
     * emitted with both fields still null.
     */
    private val result = GuessFrontWordResult()

    private var captainAvatar: ImageView? = null

    /**
     * Calls postEmptyEvent and hands back the subject itself rather than a wrapped stream, so
     * disposing a subscription does not close the dialog.
     */
    fun resultObservable(): SingleSubject<GuessFrontWordResult> {
        postEmptyEvent()
        return resultSubject
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Stops the countdown before emitting, so no later tick or completion touches the views or
        // the result once the dialog is closing.
        if (disposable?.isDisposed == false) {
            disposable?.dispose()
        }
        emitResult()
    }

    override fun readArguments(args: Bundle?) {
        super.readArguments(args)
        setStyle(STYLE_NO_TITLE, R.style.AppThemeFragment)
        // Half the avatar dimension, truncated by integer division: a size of 137 px gives a
        // radius of 68.
        val radius = resources.getDimensionPixelOffset(getAvatarSizeRes()) / 2
        imageOptions = BitmapUtils.buildOptions(radius,
                ContextCompat.getDrawable(requireContext(), R.color.avatar_placeholder))
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not only the first; a countdown already running is kept.
        if (disposable == null || disposable?.isDisposed == true) {
            startCountdown()
        }
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        // Touches outside the dialog do not close it, so the countdown or a button decides the
        // outcome.
        getDialog()?.setCanceledOnTouchOutside(false)
        wordInput = findView(R.id.edit_word)
        loadCaptainAvatar()
        giveUpButton = findView<TextView>(R.id.give_up)
        giveUpButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                result.success = false
                result.word = null
                dismissAllowingStateLoss()
            }

        })
        // Shows the full 15 before the first tick arrives one second later.
        updateCountdownText(0)
        findView<TextView>(R.id.submit)?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                submitWord()
            }

        })
    }

    override fun getLayoutId(): Int = R.layout.dialog_guess_front_word

    private fun submitWord() {
        // Trimmed, so input made only of spaces counts as empty and the dialog stays open after
        // the toast.
        val word = wordInput?.text?.trim()
        if (word.isNullOrEmpty()) {
            showToast("请输入平民词")
            return
        }
        result.success = true
        // toString turns the trimmed CharSequence into the String the result holds.
        result.word = word.toString()
        dismissAllowingStateLoss()
    }

    private fun emitResult() {
        resultSubject.onSuccess(result)
    }

    private fun loadCaptainAvatar() {
        captainAvatar = findView(R.id.iv_captain_avatar)
        val captainAvatarUrl = arguments?.getString(CAPTAIN_AVATAR_KEY)
        if (captainAvatarUrl != null) {
            ImageLoader.getInstance().displayImage(captainAvatarUrl, captainAvatar, imageOptions)
        }
    }

    private fun startCountdown() {
        // Emits 1 through 15, the first after one second and then once a second, observed on the
        // main thread. After the 15th value at 15 s, completion marks the guess failed and
        // dismisses. Errors go to the empty consumer and are dropped.
        disposable = Flowable.intervalRange(1L, 15L, 1L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(Action {
                    result.success = false
                    result.word = null
                    dismissAllowingStateLoss()
                })
                .subscribe(Consumer<Long> {
                    updateCountdownText(it)
                }, Consumer<Throwable> { })
    }

    private fun updateCountdownText(seconds: Long) {
        // Remaining seconds: tick 1 shows 14, and tick 15 shows 0 just before completion
        // dismisses.
        giveUpButton?.text = "放弃(${15 - seconds})"
    }

    @DimenRes
    private fun getAvatarSizeRes(): Int {
        return R.dimen.rect_68
    }

    companion object Factory {
        private const val CAPTAIN_AVATAR_KEY = "captain_avatar_key"

        /**
         * The avatar key is written only when a URL is given, so for null loadCaptainAvatar leaves
         * the image view as the layout set it.
         */
        fun newInstance(captainAvatar: String?): GuessFrontWordDialog {
            val dialog = GuessFrontWordDialog()
            val args = Bundle()
            dialog.putStyleAndWidth(args, 0, 0.9f)
            if (captainAvatar != null) {
                args.putString(CAPTAIN_AVATAR_KEY, captainAvatar)
            }
            dialog.arguments = args
            return dialog
        }
    }

}
