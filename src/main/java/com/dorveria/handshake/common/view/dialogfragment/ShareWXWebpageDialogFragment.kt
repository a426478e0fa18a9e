/*
 * Offers a bottom-anchored dialog with two share choices and reports the choice over RxBus. create
 * stores a target page id and an optional ShareWebpageData in the arguments, and readArguments
 * reads them back. A tap on either view posts a ChannelInfo carrying the id, the channel name
 * "wechat" or "moment", and the model. The dialog closes after any click the listener handles,
 * whether or not a message was posted.
 */
package com.dorveria.handshake.common.view.dialogfragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.mentor.model.ChannelInfo
import com.dorveria.handshake.network.model.ShareWebpageData

class ShareWXWebpageDialogFragment : RxDialogFragment() {

    private var wechatView: TextView? = null
    private var momentView: TextView? = null
    /**
     * Null only when there are no arguments; getInt yields 0 for a missing key, so a bundle
     * without it still posts with id 0.
     */
    private var targetPageId: Int? = null
    private var webpageModel: ShareWebpageData? = null

    private val clickListener = object : GKOnClickListener() {
        override fun onViewClicked(id: Int, view: View) {
            when (id) {
                R.id.moment -> {
                    targetPageId?.let {
                        RxBus.post(ChannelInfo(it, "moment", webpageModel))
                    }
                }
                R.id.wechat -> {
                    targetPageId?.let {
                        RxBus.post(ChannelInfo(it, "wechat", webpageModel))
                    }
                }
            }
            // Runs after either branch, so a tap dismisses the dialog even when targetPageId is
            // null and nothing is posted.
            dismissAllowingStateLoss()
        }
    }

    override fun clearViews() {
        super.clearViews()
        wechatView = null
        momentView = null
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        window?.apply {
            val layoutParams = attributes
            // Takes 32/36 of the screen width, e.g. 1080 px gives 34560 / 36 = 960 px; multiplying
            // first keeps integer division from losing precision.
            layoutParams.width = 32 * DisplayUtils.getScreenWidth() / 36
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.y = DisplayUtils.dpToPx(20F)

            setAttributes(layoutParams)
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.SlideBottomDialogAnimator)
        }
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        targetPageId = arguments?.getInt("target-page-id")
        webpageModel = arguments?.getSerializable("wx-webpage-model") as? ShareWebpageData
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        wechatView = findView(R.id.wechat)
        momentView = findView(R.id.moment)

        wechatView?.setOnClickListener(clickListener)
        momentView?.setOnClickListener(clickListener)
    }

    override fun getLayoutId() = R.layout.dialog_fragment_share_wx_webpage

    companion object {
        fun create(targetId: Int, webpageModel: ShareWebpageData? = null) =
                ShareWXWebpageDialogFragment().also {
                    val args = Bundle()
                    args.putInt("target-page-id", targetId)
                    args.putSerializable("wx-webpage-model", webpageModel)
                    it.arguments = args
                }
    }
}
