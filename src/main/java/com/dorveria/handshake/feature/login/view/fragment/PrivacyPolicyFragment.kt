/*
 * Shows the privacy-consent screen and starts the app only after the user agrees. onInitViews
 * finds the policy text and two buttons, builds the styled text through setupBackButton and
 * applySpans, and sends both buttons to one shared click listener. Agreeing records a page-click
 * event, stores the confirmation flag in PrefsStore and calls StartFlowController.start().
 * Disagreeing records the same kind of event and shows a prompt dialog. The two bracketed titles
 * in the text are clickable spans that open a BrowserDialogFragment, and SpanSegment.clickable
 * picks which page each one opens.
 */
package com.dorveria.handshake.feature.login.view.fragment

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.login.view.dialogfragment.BrowserDialogFragment
import com.dorveria.handshake.feature.login.view.dialogfragment.PromptDialogFragment
import com.dorveria.handshake.feature.start.controller.StartFlowController

/**
 * 隐私条款界面。
 * 需要用户同意隐私协议后才能继续使用。
 */
class PrivacyPolicyFragment : FDFragment() {
    // 视图引用
    private var policyText: TextView? = null     // 隐私协议文本
    private var disagreeButton: TextView? = null // 不同意按钮
    private var agreeButton: TextView? = null    // 同意按钮

    /**
     * 点击监听器，处理用户对隐私协议的选择。
     * - 同意：标记协议已确认，继续流程
     * - 不同意：显示提示对话框
     */
    private val clickListener : GKOnClickListener = object : GKOnClickListener() {
        // Dispatches on the clicked view's id, and any id other than the two buttons falls through
        // the when and does nothing. Both branches send the page name with an element_content
        // value naming the button before they act.
        override fun onViewClicked(id: Int, v: View) {
            when(id) {
                // 不同意按钮：显示提示对话框
                R.id.btn_disagree -> {
                    val map = HashMap<String, Any>()
                    map["element_content"] = "不同意"
                    SensorsTracker.trackPageClick("隐私条款", map)
                    // Disagreeing stores nothing, so the confirmation flag stays unset and the
                    // start flow is not resumed from here.
                    PromptDialogFragment.newInstance().show()
                }
                // 同意按钮：标记协议已确认，继续流程
                R.id.btn_agree -> {
                    val map = HashMap<String, Any>()
                    map["element_content"] = "同意"
                    SensorsTracker.trackPageClick("隐私条款", map)
                    // Only the agree path persists consent and continues start-up, in that order,
                    // so the flag is already written when the start flow runs.
                    setupCloseButton()
                }
            }
        }
    }

    /**
     * 窗口动画设置。
     * @return 第一个元素为资源ID，其余为0
     */
    override fun getAnimationAttrs(): IntArray {
        return intArrayOf(2130772006, 0, 0, 0)
    }

    /**
     * 获取此Fragment的布局资源ID。
     * @return 布局资源ID
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_private_policy
    }

    /**
     * 清理视图引用。
     */
    override fun clearViews() {
        // The base cleanup runs first, then the three cached views are dropped so the fragment
        // keeps no view references after its view is gone.
        super.clearViews()
        policyText = null
        disagreeButton = null
        agreeButton = null
    }

    /**
     * 隐私协议确认后的处理。
     * 保存协议确认状态并继续启动流程。
     */
    private fun setupCloseButton() {
        //1. 持久化存储隐私协议已确认
        saveAgreementConfirmed()
        //2. 继续启动流程
        StartFlowController.start()
    }

    /**
     * 配置协议文本。
     * 创建带有可点击链接的协议文本，指向隐私协议和用户协议。
     * @return 格式化后的SpannableString，可作为协议文本显示
     */
    private fun setupBackButton(): SpannableString {
        // Text and offsets are built together: each segment starts where the previous one ended,
        // read from the builder's length after each append, so the five segments cover the whole
        // string with no gaps or overlaps. For example, the lead-in has 4 characters, giving
        // [0,4), and the 10-character privacy title then spans [4,14).
        val stringBuilder = StringBuilder()
        val segments = mutableListOf<SpanSegment>()

        // 创建带正确类型和颜色的协议文本段落
        stringBuilder.apply {
            append("如您同意")
            val startIndex = stringBuilder.length
            segments.add(SpanSegment("normal", 0, startIndex, R.color.gray_303945))

            append("《递爪用户隐私协议》")
            val privacyEndIndex = stringBuilder.length
            // Only this segment passes clickable = true; the later user-agreement segment keeps
            // the default false, and applySpans uses that flag to choose the other page for it.
            segments.add(SpanSegment("clickable", startIndex, privacyEndIndex, R.color.green_00C3B0, true))

            append("和")
            val separatorEndIndex = stringBuilder.length
            segments.add(SpanSegment("normal", privacyEndIndex, separatorEndIndex, R.color.gray_303945))

            append("《递爪用户协议》")
            val agreementEndIndex = stringBuilder.length
            segments.add(SpanSegment("clickable", separatorEndIndex, agreementEndIndex, R.color.green_00C3B0))

            append("请点击“同意”开始使用我们的产品和服务，我们尽全力保护您的个人信息安全。")
            val finalEndIndex = stringBuilder.length
            segments.add(SpanSegment("normal", agreementEndIndex, finalEndIndex, R.color.gray_303945))
        }

        return applySpans(stringBuilder, segments)
    }

    /**
     * 保存用户已同意的协议。
     */
    private fun saveAgreementConfirmed() {
        // 1. 在持久存储中标记协议已同意
        PrefsStore.putBoolean("is_privacy_policy_confirmed", true)
    }

    /**
     * 从Fragment参数中读取数据。
     * @param args 包含参数的Bundle
     */
    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)
        // 读取登录来源和额外数据
        val arguments = arguments
        if (arguments != null) {
            arguments.getString("login-from")
            arguments.getBundle("login-extra-data")
        }

        // 跟踪页面浏览事件
        tracker.pageName = "隐私条款"
        // The page name is set before track() so the page-view event is recorded under the
        // privacy-terms name each time arguments are read.
        tracker.track()
    }

    /**
     * 初始化视图组件。
     * @param savedInstanceState 保存实例状态的Bundle
     */
    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        // 隐藏返回按钮
        backButton?.visibility = View.GONE

        // Views are looked up after the base initialization and may be null, so every later use
        // goes through a safe call.
        policyText = findView<TextView>(R.id.text_policy)
        disagreeButton = findView<TextView>(R.id.btn_disagree)
        agreeButton = findView<TextView>(R.id.btn_agree)

        // 启用文本视图的链接移动方法
        policyText?.movementMethod = LinkMovementMethod.getInstance()
        // 应用配置的文本格式
        policyText?.text = setupBackButton()

        // 设置按钮监听器
        disagreeButton?.setOnClickListener(clickListener)
        agreeButton?.setOnClickListener(clickListener)
    }

    /**
     * 将文本段落及其适当的样式应用到SpannableString。
     * 创建正常文本和可点击链接的组合，并带有正确的颜色和点击处理程序。
     * @param source 包含协议文本的StringBuilder
     * @param segments 包含类型和格式化信息的SpanSegment对象列表
     * @return 带有适当样式和功能的格式化SpannableString
     */
    private fun applySpans(source: StringBuilder, segments: List<SpanSegment>): SpannableString {
        // Each segment gets a foreground color span over [start, end), and only segments typed
        // "clickable" also get a ClickableSpan over the same range. Both use
        // SPAN_INCLUSIVE_EXCLUSIVE, so text inserted at a segment's start takes its style.
        // context!! throws if the fragment is detached while the spans are built or tapped.
        val spannable = SpannableString(source)
        segments.forEach { segment ->
            val color = ContextCompat.getColor(context!!, segment.colorRes)
            // 应用前景色
            spannable.setSpan(
                object : ForegroundColorSpan(color) {},
                segment.start, segment.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // 应用可点击效果和处理程序到链接段落
            if ("clickable" == segment.type) {
                spannable.setSpan(
                    object : ClickableSpan() {
                        @SensorsDataInstrumented
                        override fun onClick(widget: View) {
                            // 当点击协议链接
                            policyText?.setHighlightColor(
                                ContextCompat.getColor(
                                    context!!,
                                    R.color.transparent
                                )
                            )
                            // The segment captured by this span decides the page: clickable is
                            // true only for the privacy-title segment, so that title opens the
                            // first address and the user-agreement title opens the second.
                            val url = if (segment.clickable) {
                                "https://webapp.example/webview/privacy"
                            } else {
                                "https://webapp.example/webview/agreement"
                            }
                            BrowserDialogFragment.newInstance(url = url).show()
                            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                        }

                        // Overriding without calling super keeps the link in the segment's own
                        // color instead of the paint's link color, leaves out ClickableSpan's
                        // default underline, and clears any shadow layer.
                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = ContextCompat.getColor(context!!, segment.colorRes)
                            ds.clearShadowLayer()
                        }
                    },
                    segment.start, segment.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }
        return spannable
    }

    /**
     * 表示协议文本中文本样式的段落类。
     * 定义有关文本段落的信息，包括样式类型、文本位置和外观。
     * clickable为true时链接指向隐私协议，否则指向用户协议。
     */
    private class SpanSegment(
        val type: String, val start: Int, val end: Int, val colorRes: Int,
        val clickable: Boolean = false
    )

    companion object {
        /**
         * 使用指定的参数创建新的PrivacyPolicyFragment。
         * @param loginSource 登录来源，默认为null
         * @param data 附加数据参数，默认为null
         * @return 配置好的PrivacyPolicyFragment实例
         */
        fun newInstance(loginSource: String? = null, data: Bundle? = null): PrivacyPolicyFragment {
            // 为Fragment创建参数Bundle
            val args = Bundle().apply {
                // These keys match the ones onReadArguments looks up; either value may be null
                // when the defaults are used.
                putString("login-from", loginSource)
                putBundle("login-extra-data", data)
            }

            // 创建Fragment实例并设置参数
            return PrivacyPolicyFragment().apply {
                arguments = args
            }
        }
    }
}
