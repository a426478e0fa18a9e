/*
 * Builds a preconfigured BuilderDialogFragment telling the user a share is too long, and reports
 * analytics for its display and its buttons. newInstance serializes the builder texts into the
 * arguments and sets ShareParam directly on the instance. readArguments then fires a display
 * event. The confirm and cancel overrides each send a click event after the base handling runs.
 */
package com.dorveria.handshake.feature.moment.view.dialogfragment

import android.os.Bundle
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.third.sensorsanalytics.SensorsAnalytics

class MomentShareTooLongDialog : BuilderDialogFragment() {
    /**
     * Held on the instance rather than in arguments. Every event reads the room id, topic name and
     * topic id from it, and sends nulls when it is absent.
     */
    private var saParam : ShareParam? = null

    class ShareParam(val topicId: String?,
                     val topicName: String?,
                     val roomId: String?)
    companion object {
        fun newInstance(saParam: ShareParam) : MomentShareTooLongDialog {
            val dialog = MomentShareTooLongDialog()
            val bundle = Bundle()
            val builder =
                    BuilderDialogFragment.Builder().apply {
                        setTitle("外发分享的时长，最长不超过1分钟，请先剪辑下吧")
                        setConfirmText("放弃分享")
                        setSubtitle("去剪辑")
                    }
            bundle.putSerializable("builder", builder)
            dialog.putStyle(bundle, 0)
            dialog.arguments = bundle
            dialog.saParam = saParam
            return dialog
        }
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        bindMessageView()
    }

    private fun bindMessageView() {
        val saAnalytics = SensorsAnalytics.getInstance()
        val map = hashMapOf<String, Any?>().apply {
            put("page_name", "分享瞬间超长")
            put("room_id", saParam?.roomId)
            put("topic_name", saParam?.topicName)
            put("topic_id", saParam?.topicId)
        }
        saAnalytics.track2("PopupView", map)
    }

    override fun onConfirmClick() {
        super.onConfirmClick()
        trackPopupClick("去剪辑")
    }

    override fun onCancelClick() {
        super.onCancelClick()
        trackPopupClick("放弃分享")
    }

    /**
     * Sends the same page name and ShareParam fields as bindMessageView, plus the button label as
     * element_content, so the two clicks can be told apart.
     */
    private fun trackPopupClick(name: String) {
        val saAnalytics = SensorsAnalytics.getInstance()
        val map = hashMapOf<String, Any?>().apply {
            put("page_name", "分享瞬间超长")
            put("room_id", saParam?.roomId)
            put("topic_name", saParam?.topicName)
            put("topic_id", saParam?.topicId)
            put("element_content", name)
        }
        saAnalytics.track2("PopupClick", map)
    }
}
