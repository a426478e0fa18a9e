/*
 * Shows a dialog with the captain's avatar drawn as a circle and a message that counts down beside
 * the confirm text, then closes itself when the countdown ends. newInstance stores the builder and
 * the avatar URL in the arguments, onCreateContent loads the image from that URL, and onResume
 * starts the countdown once. Cancel, confirm and clearViews each cancel the timer, so no tick
 * rewrites the message after the user has answered or after the views are cleared.
 */
package com.dorveria.handshake.feature.groupchat.view.dialogfragment

import android.os.Bundle
import android.os.CountDownTimer
import android.widget.ImageView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

class CaptainAvatarDialogFragment : BuilderDialogFragment() {

    private var avatarView: ImageView? = null
    private var countDownTimer: CountDownTimer? = null

    override fun getLayoutId() = R.layout.dialog_fragment_captain_avatar

    override fun getMessageViewId() = R.id.message

    override fun getCancelButtonId() = R.id.cancel

    override fun getConfirmButtonId() = R.id.ok

    override fun onCancelClick() {
        super.onCancelClick()
        countDownTimer?.cancel()
    }

    override fun onConfirmClick() {
        super.onConfirmClick()
        countDownTimer?.cancel()
    }

    override fun clearViews() {
        countDownTimer?.cancel()
        // Nulling the timer lets the next onResume build a fresh one for the new views.
        countDownTimer = null
        super.clearViews()
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)
        // The displayer's corner radius is half the avatar width dimension, e.g. 80 px wide gives
        // 40 px, which makes a square image show as a circle.
        avatarView = findViewById(R.id.avatar) as ImageView?
        DisplayImageOptions.Builder().let { builder ->
            builder.displayer(
                RoundedBitmapDisplayer(
                    resources.getDimensionPixelSize(R.dimen.group_chat_detail_avatar_width) / 2
                )
            )
            // The same default avatar stands in while loading, for a null or empty URL and after a
            // failed load.
            builder.showImageOnLoading(R.drawable.icon_default_avatar)
            builder.showImageForEmptyUri(R.drawable.icon_default_avatar)
            builder.showImageOnFail(R.drawable.icon_default_avatar)
            builder.cacheInMemory(true)
            builder.cacheOnDisk(true)
            builder.build()
        }.let { displayOptions ->
            avatarView?.let { avatarView ->
                ImageLoader.getInstance().displayImage(
                    arguments?.getString(EXTRA_CAPTAIN_AVATAR_URL),
                    avatarView,
                    displayOptions
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The null check keeps a repeated resume from starting a second countdown over the first.
        if (countDownTimer == null) {
            // Seconds shown next to the confirm text, counted down on each tick
            var secondsLeft = 10
            // Runs 11000 ms in 1000 ms steps. The first tick shows 10, each tick lowers the number
            // by one, and onFinish shows the last value before closing.
            countDownTimer = object : CountDownTimer(11000, 1000) {
                override fun onFinish() {
                    setMessageText("${bindConfirmButton()?.confirmText}（$secondsLeft）")
                    // Allowing state loss lets the dialog close even after the activity has saved
                    // its state.
                    dismissAllowingStateLoss()
                }

                override fun onTick(millisUntilFinished: Long) {
                    setMessageText("${bindConfirmButton()?.confirmText}（$secondsLeft）")
                    secondsLeft--
                }
            }
            countDownTimer?.start()
        }
    }

    companion object {

        private const val EXTRA_CAPTAIN_AVATAR_URL = "captain_avatar_url"

        fun newInstance(
            builder: BuilderDialogFragment.Builder,
            avatarUrl: String?
        ): CaptainAvatarDialogFragment {
            val fragment = CaptainAvatarDialogFragment()
            Bundle().let { bundle ->
                bundle.putSerializable("builder", builder)
                bundle.putString(EXTRA_CAPTAIN_AVATAR_URL, avatarUrl)
                // The style 0 is written into the same bundle before it becomes the arguments.
                fragment.putStyle(bundle, 0)
                fragment.arguments = bundle
            }
            return fragment
        }
    }
}
