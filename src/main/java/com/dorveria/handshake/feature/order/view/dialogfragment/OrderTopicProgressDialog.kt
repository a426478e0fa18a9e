/*
 * A dialog that cannot be cancelled, shows the dialog_order_topic_loading layout and is sized in
 * onStart to three quarters of the screen width, with height wrapping its content. createInstance
 * builds it with an empty argument bundle.
 */
package com.dorveria.handshake.feature.order.view.dialogfragment

import android.os.Bundle
import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.DisplayUtils as ScreenUtils
import com.dorveria.handshake.common.view.dialogfragment.ZHBaseDialogFragment

open class OrderTopicProgressDialog : ZHBaseDialogFragment() {

    override fun getLayoutResId(): Int {
        return R.layout.dialog_order_topic_loading
    }

    override fun onViewReady(savedInstanceState: Bundle?) {

    }

    override fun onStart() {
        super.onStart()
        // 让对话框不可取消
        dialog?.setCancelable(false)
        // Example: a 1080 px wide screen gives a dialog 810 px wide, truncated to an int.
        val metrics = ScreenUtils.getScreenWidth()
        val width = metrics * 0.75
        dialog?.window?.setLayout(width.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object {

        fun createInstance(): OrderTopicProgressDialog {

            val bundle = Bundle()

            val fragment = OrderTopicProgressDialog()
            fragment.arguments = bundle
            return fragment
        }
    }
}
