/*
 * Presents a bottom share sheet for one moment, with four channel buttons and a cancel button.
 * newInstance stores the moment id and page id in arguments. readArguments reads them back and,
 * when an id is present, subscribes to MomentRecordLoader so topic holds the latest converted
 * record. Each channel click posts a ShareRequest with its channel key, topic and page id on
 * RxBus, sends a tracking event, then dismisses.
 */
package com.dorveria.handshake.feature.moment.view.dialogfragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.moment.model.MomentBundle
import com.dorveria.handshake.moment.model.PublishSquareMomentLite
import com.dorveria.handshake.moment.publish.share.ShareRequest
import com.dorveria.handshake.moment.model.toPublishSquareMomentLite
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import com.dorveria.handshake.feature.moment.view.fragment.MomentRecordLoader
import rx.functions.Action1

class MomentListShareDialog : RxDialogFragment() {

    private var shareWechatView: TextView? = null

    private var shareMomentView: TextView? = null

    private var shareMsgView: TextView? = null

    private var shareSquareView: TextView? = null

    private var cancelView: TextView? = null

    /**
     * Comes from arguments. When non-null it starts the record subscription and is sent with every
     * tracking event.
     */
    private var momentId: String? = null

    /**
     * Stays null until the subscription emits, and becomes null again if an emission lacks data or
     * detail. A click before the first emission therefore posts a ShareRequest with a null topic.
     */
    private var topic: PublishSquareMomentLite? = null

    /**
     * Null only when the fragment has no arguments, since getInt gives 0 for a missing key. A null
     * or negative value makes every channel button just close the sheet.
     */
    private var pageId: Int? = null

    /**
     * Sizing runs on each start, so the sheet is full width, wraps its height and sits at the
     * bottom of the screen.
     */
    override fun onStart() {
        super.onStart()
        val window: Window? = dialog?.window

        window?.run {
            val params: WindowManager.LayoutParams = attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            setGravity(Gravity.BOTTOM)
        }
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        shareWechatView = findView(R.id.view_share_wechat)
        shareMomentView = findView(R.id.view_share_moment)
        shareMsgView = findView(R.id.view_share_message)
        shareSquareView = findView(R.id.view_share_square)
        cancelView = this.findView(R.id.view_share_cancel)
        cancelView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                dismiss()
            }
        })
        shareWechatView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                // Copied to a local val so the null check smart-casts. Example: newInstance(id, 2)
                // posts ShareRequest("wechat", topic, 2), while page id -1 posts nothing, skips
                // tracking and only dismisses.
                val pid = pageId
                if (pid != null && pid >= 0) {
                    val shareRequest = ShareRequest("wechat", topic, pid)
                    RxBus.post(shareRequest)
                    trackShareClick("微信")
                }
                dismiss()
            }
        })
        shareMomentView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                val pid = pageId
                if (pid != null && pid >= 0) {
                    val shareRequest = ShareRequest("moment", topic, pid)
                    RxBus.post(shareRequest)
                    trackShareClick("朋友圈")
                }
                dismiss()
            }
        })
        shareMsgView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                val pid = pageId
                if (pid != null && pid >= 0) {
                    val shareRequest = ShareRequest("msg_friend", topic, pid)
                    RxBus.post(shareRequest)
                    trackShareClick("私信")
                }
                dismiss()
            }
        })
        shareSquareView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                val pid = pageId
                if (pid != null && pid >= 0) {
                    val shareRequest = ShareRequest("square", topic, pid)
                    RxBus.post(shareRequest)
                    trackShareClick("广场")
                }
                dismiss()
            }
        })
    }

    /**
     * Builds one click event for the list page from the moment id, the tapped channel label and
     * three fields read from topic. While topic is null, those three fields are sent as null.
     */
    private fun trackShareClick(shareContent: String?) {
        val properties: MutableMap<String, Any?> = HashMap()
        properties["element_content"] = "分享到"
        properties["topic_name"] = topic?.imageUrl
        properties["topic_id"] = topic?.content
        properties["room_id"] = topic?.topic
        properties["moment_id"] = momentId
        properties["element_type"] = shareContent
        SensorsTracker.trackPageClick("精彩瞬间列表", properties)
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        momentId = arguments?.getString("moment_id")
        momentId?.let {
            logLifecycle(it)
        }
        pageId = arguments?.getInt("page_id")
    }


    /**
     * bindToLifecycle ties the stream to this dialog, and addSubscription keeps it for cleanup.
     * Each emission overwrites topic. Errors go to HttpErrorToastHandler and leave topic as it
     * was.
     */
    private fun logLifecycle(momentId: String)  {
        addSubscription(bindToLifecycle(MomentRecordLoader.observeMomentRecord(momentId))
                .subscribe(Action1 { data: MomentBundle? ->
                    val detail = data?.detail
                    val topic = if (data != null && detail != null) detail.toPublishSquareMomentLite(data.momentId) else null
                    this@MomentListShareDialog.topic = topic
                }, HttpErrorToastHandler(this)))

    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_share_moment
    }

    companion object {

        /**
         * momentId may be null. In that case no record subscription starts and tracking sends a
         * null moment id.
         */
        fun newInstance(momentId: String?, pageId: Int): MomentListShareDialog {
            val args = Bundle()
            args.run {
                putString("moment_id", momentId)
                putInt("page_id", pageId)
            }
            val fragment = MomentListShareDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
