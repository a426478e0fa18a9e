/*
 * Shows a prompt to complete the user's profile and reports the choice through a Maybe. The go
 * button gives true, the close button gives false, and any other dismissal completes without a
 * value. The button handlers only record the choice and dismiss the dialog. onDismiss then turns
 * the recorded choice into the single terminal event.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import io.reactivex.subjects.MaybeSubject
import io.reactivex.Maybe

class EnsureUserInfoDialog : StyledDialogFragment() {

    /**
     * A MaybeSubject keeps its terminal event, so a subscriber who arrives after the dismissal
     * still gets the result, and later terminal calls are ignored.
     */
    private val resultSubject = MaybeSubject.create<Boolean>()
    /**
     * Stays null unless one of the two buttons was tapped.
     */
    private var result: Boolean? = null

    override fun getLayoutId(): Int
            = R.layout.dialog_ensure_user_info

    override fun onCreateContent(savedInstanceState: Bundle?) {
        val verticalButton = findView<TextView>(R.id.text_go_vertical)
        verticalButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                result = true
                trackClickEvent()
                dismissAllowingStateLoss()
            }
        })

        val closeButton = findView<ImageView>(R.id.image_close)
        closeButton.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                result = false
                dismissAllowingStateLoss()
            }
        })
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Emitting here rather than in the click handlers also covers dismissals that no button
        // caused.
        emitResult()
    }

    private fun emitResult() {
        // 如果 result 为 null，则以 onComplete 结束
        result?.let { resultSubject.onSuccess(it) } ?: resultSubject.onComplete()
    }

    override fun readArguments(arguments: Bundle?) {
        super.readArguments(arguments)

        // The popup view is tracked when the arguments are read, before any tap; only the go
        // button tracks a click.
        trackViewEvent()
    }

    // 埋点
    private fun trackViewEvent() {
        val properties = HashMap<String, Any?>()
        properties["page_name"] = "三观快闪群-完善资料"
        SensorsAnalytics.getInstance().track2("PopupView", properties)
    }

    private fun trackClickEvent() {
        val properties = HashMap<String, Any?>()
        properties["page_name"] = "三观快闪群-完善资料"
        properties["element_content"] = "去完善"
        SensorsAnalytics.getInstance().track2("PopupClick", properties)

    }

    fun getResultObservable(): Maybe<Boolean> {
        postEmptyEvent()
        return resultSubject
    }

    companion object {

        /**
         * 创建一个实例
         */
        fun newInstance(): EnsureUserInfoDialog {
            val instance = EnsureUserInfoDialog()
            val arguments = Bundle()
            instance.putStyle(arguments, 0)
            instance.setArguments(arguments)
            return instance
        }

    }

}
