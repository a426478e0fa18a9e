/*
 * Shows a centered return-visit prompt whose message, button label and click target all depend on
 * one boolean passed to newInstance. The factory stores the flag in the arguments bundle,
 * readArguments copies it into isNormalTime, and onCreateContent reads it to pick one of two
 * messages, record a popup-view event and wire the confirm button. Confirming records a click
 * event, posts a ResIdHolder on RxBus and dismisses, while the close icon only dismisses. onStart
 * sizes the window to full width and content height.
 */
package com.dorveria.handshake.feature.chat.view.dialogfragment

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import com.dorveria.handshake.resource.holder.ResIdHolder
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import java.util.HashMap

class SecondDayReturnVisitDialog : RxDialogFragment() {
    companion object Factory {
        private const val KEY_NORMAL_TIME = "is_normal_time"

        fun newInstance(isNormalTime: Boolean): SecondDayReturnVisitDialog {
            return SecondDayReturnVisitDialog().apply {
                arguments = Bundle().apply {
                    putBoolean(KEY_NORMAL_TIME, isNormalTime)
                }
            }
        }
    }

    private var contentView: TextView? = null
    private var confirmButton: TextView? = null
    private var closeView: ImageView? = null

    /**
     * Null only when the fragment has no arguments bundle; every check uses == true, so null takes
     * the same branch as false.
     */
    private var isNormalTime: Boolean? = null


    override fun getLayoutId(): Int {
        return R.layout.dialog_second_day_return_visit
    }

    override fun readArguments(arguments: Bundle?) {
        super.readArguments(arguments)
        // Reads the fragment's own arguments rather than the parameter; Bundle.getBoolean returns
        // false when the key is absent.
        isNormalTime = getArguments()?.getBoolean(KEY_NORMAL_TIME)
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        contentView = findViewById(R.id.tv_title) as TextView?
        confirmButton = findViewById(R.id.btn_confirm) as TextView?
        closeView = findViewById(R.id.iv_close) as ImageView?

        if (isNormalTime == true) {
            contentView?.text = buildHighlightText("欢迎回到「递爪」，每天都有很多有趣的聚会开启。\n" + "\n" + "如果今天你能再次完成一场连麦，还能再得到3个金草莓哦~~")
            confirmButton?.text = "去报名"

            // Sent from onCreateContent, so the popup-view event fires each time the content is
            // created, with the button label as its content.
            trackPopupView("去报名")
        } else {
            contentView?.text = buildHighlightText("欢迎回到「递爪」，每天都会有很多有趣的聚会开启。\n" +
                    "除了连麦聚会之外，还可以去“广场”逛逛。\n" +
                    "在那儿看到有趣的爪友，可以直接“递个爪”加好友。\n" +
                    "发帖被点赞还有机会长喵值哦~~")
            confirmButton?.text = "去广场逛逛"
            trackPopupView("去广场逛逛")
        }
        // Adds 6.7 pixels between lines with a multiplier of 1, giving both messages the same line
        // gap.
        contentView?.setLineSpacing(6.7f, 1f)
        confirmButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View?) {
                if (isNormalTime == true) {
                    logLifecycle("去报名")
                    // Posts a ResIdHolder with no resource id, while the other branch posts
                    // R.id.tab_square; the RxBus subscriber decides what each means.
                    RxBus.post(ResIdHolder())

                } else {
                    logLifecycle("去广场逛逛")
                    RxBus.post(ResIdHolder(R.id.tab_square))
                }

                this@SecondDayReturnVisitDialog.dismiss()
            }
        })

        // The close icon dismisses without sending any analytics event, unlike the confirm button.
        closeView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View?) {
                this@SecondDayReturnVisitDialog.dismiss()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        val dialog: Dialog? = getDialog()
        if (dialog == null) {
            return
        }
        val window: Window? = dialog.getWindow()
        if (window == null) {
            return
        }
        // Width MATCH_PARENT and height WRAP_CONTENT are written to the window's attributes; the
        // method returns early while no dialog or window exists.
        val params = window.getAttributes()
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
    }

    private fun buildHighlightText(content: String): SpannableString {
        val span = SpannableString(content)
        // Bolds indices 4 to 7 (end 8 is exclusive), which in both messages are the four bracketed
        // characters after the greeting; content shorter than eight characters would make setSpan
        // throw IndexOutOfBoundsException.
        span.setSpan(StyleSpan(Typeface.BOLD), 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }

    private fun trackPopupView(title: String) {
        val builder = HashMap<String, Any>()
        builder.put("page_name", "队长通知")
        builder.put("type", "次日引导")
        builder.put("content", title)
        SensorsAnalytics.getInstance().track2("PopupView", builder)
    }

    /**
     * Sends only a PopupClick analytics event, putting the label under both element_content and
     * content and the fixed type under element_type.
     */
    private fun logLifecycle(name: String) {
        val builder = HashMap<String, Any>()
        builder.put("page_name", "队长通知")
        builder.put("element_content", name)
        builder.put("content", name)
        builder.put("element_type", "次日引导")
        SensorsAnalytics.getInstance().track2("PopupClick", builder)
    }

}
