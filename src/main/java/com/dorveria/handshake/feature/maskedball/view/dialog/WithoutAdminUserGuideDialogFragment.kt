/*
 * Non-cancelable guide dialog that shows a captain avatar and a 15-second countdown. Ending it by
 * the close button or by the countdown both record the application id in a JSON list kept in
 * PrefsStore, post an IntegerValueEvent with the source page id and dismiss. The timer is built
 * once on the first resume and cancelled in onDestroyHook. The display options are built in
 * readArguments and then used by onCreateContent for the avatar.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import com.dorveria.handshake.feature.maskedball.model.event.IntegerValueEvent
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

class WithoutAdminUserGuideDialogFragment : StyledDialogFragment() {

    private var avatarUrl: String? = null
    private var applicationId: String? = null
    private var avatarView: ImageView? = null
    private var countdownView: TextView? = null
    private var displayOptions: DisplayImageOptions? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Bundle.getInt gives 0 for a missing key, so this is null only when there are no arguments;
     * both post sites turn null into 0.
     */
    private var sourcePageId: Int? = 0
    override fun onDestroyHook() {
        super.onDestroyHook()
        // Cancelling keeps onFinish from marking, posting or dismissing after destruction.
        countDownTimer?.cancel()
        countDownTimer = null
        displayOptions = null

    }


    override fun clearViews() {
        super.clearViews()
        avatarView = null

    }

    override fun onResume() {
        super.onResume()
        // The elvis keeps an existing timer, and start is chained to the new object only, so a
        // later resume lets the running countdown go on instead of restarting it.
        countDownTimer = countDownTimer ?: object : CountDownTimer(15 * 1000L, 1000) {
            // A counter of its own, not derived from millisUntilFinished: the first tick shows 15,
            // the next 14, and so on, one step per tick.
            private var duration = 15

            override fun onFinish() {
                markShown()
                RxBus.post(IntegerValueEvent(sourcePageId ?: 0))
                // Dismisses only while still attached to a fragment manager, since the timer can
                // finish after the dialog has left it.
                if (fragmentManager != null) {
                    dismissAllowingStateLoss()
                }

            }

            override fun onTick(millisUntilFinished: Long) {
                countdownView?.let { textView ->
                    textView.text = duration.toString()
                }
                duration--
            }
        }.also { it.start() }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_masked_ball_without_admin_user_guide
    }

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)
        isCancelable = false
        avatarUrl = arguments?.getString(EXTRA_KEY_CHAT_CAPTAIN_AVATAR)
        applicationId = arguments?.getString(EXTRA_KEY_APPLICATION_ID)
        sourcePageId = arguments?.getInt(EXTRA_KEY_SOURCE_PAGE_ID)
        // The options use half the avatar_size_xlarge dimension, e.g. 96 px gives 48, and the
        // place_holder drawable; with no context this throws.
        val options = BitmapUtils.buildOptions(
            resources.getDimensionPixelOffset(R.dimen.avatar_size_xlarge) / 2,
            ContextCompat.getDrawable(
                context ?: throw NullPointerException(),
                R.drawable.place_holder
            )
        )
        displayOptions = options
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        avatarView = findView(R.id.avatar_image_view) as ImageView?
        val guideImageView = findView(R.id.guide_image_view) as ImageView?

        countdownView = findView(R.id.countdown_time_text_view) as TextView?

        ImageLoader.getInstance().displayImage(avatarUrl, avatarView, displayOptions)
        (findView(R.id.close_button_image_view) as ImageView).setOnClickListener(object : GKOnClickListener() {

            // Same steps as the timer's onFinish, but without the fragment manager check.
            override fun onViewClicked(viewId: Int, view: View?) {
                markShown()
                RxBus.post(IntegerValueEvent(sourcePageId ?: 0))
                dismissAllowingStateLoss()
            }
        })
    }

    private fun loadShownList(): ArrayList<String>? {
        // Gson returns null for a null or empty stored string, and any parse error gives an empty
        // list, so callers must handle both.
        return try {
            Gson().fromJson(
                PrefsStore.getString(KEY_HAS_SHOWN_ADMIN_USER_GUIDE_LIST),
                HasShownListTypeToken().type
            )
        } catch (e: Exception) {
            ArrayList()
        }
    }

    private fun markShown() {
        val hasShownList = loadShownList() ?: ArrayList()
        applicationId?.let {
            // Added without a duplicate check, so an id marked twice appears twice; a null id
            // leaves the list unchanged, but it is still written back.
            hasShownList.add(it)
        }
        PrefsStore.putString(
            KEY_HAS_SHOWN_ADMIN_USER_GUIDE_LIST,
            Gson().toJson(hasShownList)
        )
    }

    companion object {

        fun newInstance(
            applicationId: String?,
            chatCaptainAvatar: String?,
            sourcePageId: Int
        ): WithoutAdminUserGuideDialogFragment {
            val fragment = WithoutAdminUserGuideDialogFragment()
            val arguments = Bundle()
            fragment.putStyleAndWidth(
                arguments,
                0,
                0.952f
            )
            arguments.putString(EXTRA_KEY_APPLICATION_ID, applicationId)

            arguments.putString(EXTRA_KEY_CHAT_CAPTAIN_AVATAR, chatCaptainAvatar)
            arguments.putInt(EXTRA_KEY_SOURCE_PAGE_ID, sourcePageId)
            fragment.arguments = arguments
            return fragment
        }

        private const val EXTRA_KEY_APPLICATION_ID = "application_id"

        private const val EXTRA_KEY_CHAT_CAPTAIN_AVATAR = "chat_captain_avatar"

        private const val EXTRA_KEY_SOURCE_PAGE_ID = "source_page_id"

        private const val KEY_HAS_SHOWN_ADMIN_USER_GUIDE_LIST = "has_shown_admin_user_guide_list"
    }
}
