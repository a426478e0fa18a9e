/*
 * Dialog showing a captain's avatar, a message and an action label that closes it. newInstance
 * turns the CaptainItem into JSON and stores it with the two strings in the arguments.
 * readArguments restores these values and builds the avatar's DisplayImageOptions, then
 * onCreateContent binds them to the views and wires the action's click. onStart centres the
 * window. The captain may be null, in which case the avatar URL given to the loader is null.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog.reported

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.boards.model.CaptainItem
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment

class ReportedFirstTimeDialog : StyledDialogFragment() {

    companion object {

        fun newInstance(
            captain: CaptainItem?,
            message: String,
            actionText: String
        ): ReportedFirstTimeDialog {
            return ReportedFirstTimeDialog().apply {
                val bundle = Bundle()
                // Gson writes a null captain as the JSON text "null", which parses back to a null
                // captain in readArguments.
                bundle.putString(CHAT_CAPTAIN, Gson().toJson(captain))
                bundle.putString(KEY_MESSAGE, message)
                bundle.putString(KEY_ACTION_TEXT, actionText)
                putStyleAndWidth(bundle, 0, 0.9f)
                arguments = bundle
            }
        }

        private const val CHAT_CAPTAIN = "chat_captain"
        private const val KEY_MESSAGE = "message"
        private const val KEY_ACTION_TEXT = "action_text"
    }

    private var captain: CaptainItem? = null
    private var message: String? = null
    private var actionText: String? = null

    private var avatarView: ImageView? = null
    private var titleView: TextView? = null
    private var actionView: TextView? = null

    private var imageOptions: DisplayImageOptions? = null

    override fun getLayoutId() = R.layout.dialog_masked_ball_reported_first_time

    override fun clearViews() {
        super.clearViews()

        avatarView = null
        titleView = null
        actionView = null
    }

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)

        // Gson returns null for a missing JSON string and throws on malformed JSON. The exception
        // is logged and captain stays null, so the dialog still opens with its message and action.
        try {
            captain = Gson().fromJson<CaptainItem>(
                arguments?.getString(CHAT_CAPTAIN),
                object : TypeToken<CaptainItem>() {}.type
            )
        } catch (e: Exception) {
            DebugLog.debug("ReportedFirstTimeDialog", e.message)
        }

        message = arguments?.getString(KEY_MESSAGE)

        actionText = arguments?.getString(KEY_ACTION_TEXT)

        // Resources are needed here because the image options are built while the arguments are
        // read, ahead of any view binding.
        val resources = resources

        // Half of the avatar_default dimension in pixels: for example, 96 px gives an iconSize of
        // 48 px.
        val iconSize = resources.getDimensionPixelSize(R.dimen.avatar_default) / 2
        val defaultIcon =
            ResourcesCompat.getDrawable(resources, R.drawable.ic_app_avatar, null)

        // The same app avatar drawable fills both drawable parameters of buildOptions.
        imageOptions = BitmapUtils.buildOptions(
            iconSize,
            defaultIcon,
            defaultIcon
        )
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        avatarView = findView(R.id.iv_avatar) as ImageView?
        titleView = findView(R.id.tv_message) as TextView?
        actionView = findView(R.id.tv_action) as TextView?

        avatarView?.let {
            ImageLoader.getInstance().displayImage(
                captain?.captainAvatar,
                it,
                imageOptions
            )
        }

        titleView?.text = message

        actionView?.run {
            text = actionText
            setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(v: Int, view: View) {
                    // dismissAllowingStateLoss closes the dialog even after the host has saved its
                    // state, where a plain dismiss would throw.
                    dismissAllowingStateLoss()
                }
            })
        }
    }

    override fun onStart() {
        super.onStart()

        // The LayoutParams are changed in place and then written back, because the window applies
        // changes only when they are passed to setAttributes again.
        dialog?.window?.run {
            attributes?.let {
                it.gravity = Gravity.CENTER
            }
            attributes = attributes
        }
    }
}
