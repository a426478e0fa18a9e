/*
 * Shows the end-of-round result. Whether the signed-in user is the first captain, and whether
 * isWin is set, choose the title, the icon pair and the background. The word, description, captain
 * avatar and player list are then filled in. The SpyResult lives in a field, is saved as JSON by
 * saveState and read back by readArguments. readArguments also posts a task that dismisses the
 * dialog after 8 seconds, and onDestroyHook removes it.
 */
package com.dorveria.handshake.feature.spy.view.dialog

import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.spy.message.UserIdAdapter

class SpyResultDialog : StyledDialogFragment() {

    private lateinit var displayImageOptions: DisplayImageOptions
    private var spyResult: SpyResult? = null
    private var avatarView: ImageView? = null
    /**
     * Created without a Looper, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private val handler = Handler()
    private val dismissTask = Runnable { dismissAllowingStateLoss() }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        val textViewTitle = findView<TextView>(R.id.result)
        val imageBackground = findView<ImageView>(R.id.result_background)
        // Local copy so the smart cast to non-null holds inside the branches.
        val spyResult = spyResult
        if (spyResult != null) {
            val account = UserSession.getAccount()
            val uid = account?.uid
            val captainId = spyResult.captain?.userId
            // False when the captain id is null, so a result with no captains, or a signed-out
            // user facing a captain id, counts as a non-captain.
            val isCaptain = captainId != null && captainId == uid
            // isWin is read from the captain's side. A captain with isWin false gets the loss
            // icons but the captain background. A non-captain with isWin true gets the loss icons
            // and the player background.
            if (isCaptain && spyResult.isWin) {
                textViewTitle.text = "卧底获胜"
                updateResultIcons(true)
                imageBackground.setImageResource(R.drawable.bitmap_result_captain_win)
            } else if (isCaptain && !spyResult.isWin) {
                textViewTitle.text = "卧底失败"
                updateResultIcons(false)
                imageBackground.setImageResource(R.drawable.bitmap_result_captain_win)
            } else if (!isCaptain && spyResult.isWin) {
                textViewTitle.text = "平民失败"
                updateResultIcons(false)
                imageBackground.setImageResource(R.drawable.bitmap_result_player_win)
            } else {
                textViewTitle.text = "平民获胜"
                updateResultIcons(true)
                imageBackground.setImageResource(R.drawable.bitmap_result_player_win)
            }
        } else {
            // Without a result the title is blank, and the win icons and player background are
            // shown.
            textViewTitle.text = ""
            updateResultIcons(true)
            imageBackground.setImageResource(R.drawable.bitmap_result_player_win)
        }
        findView<TextView>(R.id.keyword)?.text = spyResult?.word
        findView<TextView>(R.id.captain_name)?.text = spyResult?.description

        loadAvatar()

        // players may be null; it goes to UserIdAdapter unchanged.
        findView<RecyclerView>(R.id.player_recycler_view)?.adapter = UserIdAdapter(spyResult?.players)
    }

    override fun getLayoutId(): Int = R.layout.dialog_spy_result

    override fun saveState(outState: Bundle) {
        super.saveState(outState)
        // Nothing is saved when no result is held.
        spyResult?.let {
            val json = Gson().toJson(it)
            outState.putString(ARGS_SPY_RESULT, json)
        }
    }

    override fun readArguments(args: Bundle?) {
        super.readArguments(args)
        if (args != null) {
            // When the key is absent or Gson returns null, the field keeps whatever newInstance
            // set.
            args.getString(ARGS_SPY_RESULT)?.let {
                val spyResult = Gson().fromJson(it, SpyResult::class.java)
                if (spyResult != null) {
                    this.spyResult = spyResult
                }
            }
        }
        // Posted on each call; removeCallbacks in onDestroyHook clears every pending post of this
        // task.
        handler.postDelayed(dismissTask, DISMISS_DELAY)
    }

    private fun loadAvatar() {
        val avatarUrl = spyResult?.captain?.avatar
        avatarView = findView(R.id.captain_avatar)
        val errorImage = context?.let { ContextCompat.getDrawable(it, R.drawable.default_user_avatar) }
        // Options are built once; later calls reuse them and load straight away.
        if (this::displayImageOptions.isInitialized) {
            loadImage(avatarUrl)
        } else {
            // Deferred until after layout so measuredWidth is known: a view 136 px wide gives a
            // radius of 68, and a missing view gives 0.
            avatarView?.post {
                val radius = avatarView?.measuredWidth?.div(2) ?: 0
                // The default avatar drawable is passed for both of the last two option arguments.
                this.displayImageOptions = BitmapUtils.buildOptions(radius,
                        errorImage, errorImage)
                loadImage(avatarUrl)
            }
        }
    }

    private fun loadImage(avatarUrl: String?) {
        ImageLoader.getInstance().displayImage(avatarUrl, avatarView, displayImageOptions)
    }

    private fun updateResultIcons(isWin: Boolean) {
        val left = findView<ImageView>(R.id.left_icon)
        val right = findView<ImageView>(R.id.right_icon)

        if (isWin) {
            left.setImageResource(R.drawable.ic_spy_result_win)
            right.setImageResource(R.drawable.ic_spy_result_dilie)
        } else {
            left.setImageResource(R.drawable.ic_spy_result_loss)
            right.setImageResource(R.drawable.ic_spy_result_congzhi)
        }
    }

    override fun onDestroyHook() {
        super.onDestroyHook()
        handler.removeCallbacks(dismissTask)
    }

    companion object Factory {

        private const val ARGS_SPY_RESULT = "spy_result"

        /**
         * 8000 ms, so the dialog closes itself 8 seconds after readArguments.
         */
        private const val DISMISS_DELAY = 8000L

        fun newInstance(spyResult: SpyResult): SpyResultDialog {
            val dialog = SpyResultDialog()
            val args = Bundle()
            dialog.putStyleWidthAndMax(args, 0, 0.9f,
                    DisplayUtils.dpToPx(307f))
            dialog.arguments = args
            // Kept on the instance rather than in the arguments bundle; the only serialised copy
            // is the JSON that saveState writes.
            dialog.spyResult = spyResult
            return dialog
        }
    }
}
