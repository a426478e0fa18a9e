/*
 * Shows the failure screen for binding a WeChat account, with a formatted tip that includes the
 * mobile number and a fixed list of recovery steps. The number arrives through the arguments
 * Bundle and is read in onReadArguments. updateTexts then uses it when called from onInitViews.
 * The WeChat login button returns to a login screen already in the activity's fragment manager,
 * found by tag, trying WeixinLoginFragment before MobileLoginFragment.
 */
package com.dorveria.handshake.feature.login.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dorveria.handshake.R
import com.dorveria.handshake.navigation.args.TitleBundleArgs
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.HtmlFormat
import com.dorveria.handshake.common.view.fragment.FDFragment

class BindWeixinFailureFragment : FDFragment() {

    private var titleView5: TextView? = null
    private var stepsView: TextView? = null
    private var mobile: String? = null

    companion object {
        /**
         * 绑定微信失败页面
         *
         * @param mobile 手机号
         * @return BindWeixinFailureFragment
         */
        fun newInstance(mobile: String? = null): BindWeixinFailureFragment {
            val fragment = BindWeixinFailureFragment()
            val arguments = Bundle()
            arguments.putString("mobile", mobile)
            fragment.setArguments(arguments)
            return fragment
        }
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)

        titleView5 = findView<TextView>(R.id.tv_title5)
        stepsView = findView<TextView>(R.id.tv_steps)

        val loginWechatView = findView<TextView>(R.id.tv_login_wechat)
        loginWechatView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewID: Int, v: View) {
                // Only when neither login screen is found by tag does it go back and post a
                // TitleBundleArgs event on RxBus.
                var fragment: Fragment? = activity?.supportFragmentManager?.findFragmentByTag(WeixinLoginFragment.TAG)
                if (fragment != null) {
                    popToTag(WeixinLoginFragment.TAG, false)
                } else {
                    fragment = activity?.supportFragmentManager?.findFragmentByTag(MobileLoginFragment.TAG)
                    if (fragment != null) {
                        popToTag(MobileLoginFragment.TAG, false)
                    } else {
                        goBack()

                        RxBus.post(TitleBundleArgs())

                    }
                }
            }
        })

        updateTexts()
    }

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)

        mobile = arguments?.getString("mobile")
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bind_weixin_failure
    }

    private fun updateTexts() {
        val tipTexts = HtmlFormat.formatHtml(requireContext(), R.string.fragment_bind_weixin_failure_tip_texts,
                arrayOf(HtmlFormat.toColorArg(R.color.ds_errorred), mobile ?: ""), null)
        titleView5?.text = (tipTexts)
        stepsView?.text = ("1. 先用微信号登录\n2. 然后解绑另一个手机号\n3. 再绑定本手机号")
    }

}
