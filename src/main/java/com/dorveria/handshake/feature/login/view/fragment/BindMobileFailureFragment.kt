/*
 * Screen shown when binding a mobile fails. It puts the WeChat nickname into an HTML-formatted
 * message and lists three fixed steps. The nickname goes from newInstance into "weixin_nickname",
 * onReadArguments copies it into the field, and setupBackButton uses it during onInitViews. The
 * close button returns to the first matching login-related fragment found by tag. In the last two
 * cases it also posts TitleBundleArgs on RxBus.
 */
package com.dorveria.handshake.feature.login.view.fragment

import android.content.Context
import android.os.Bundle
import android.text.Spanned
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.HtmlFormat
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.navigation.args.TitleBundleArgs

class BindMobileFailureFragment : FDFragment() {
    companion object {
        fun newInstance(nickname: String?): BindMobileFailureFragment {
            val result = BindMobileFailureFragment()
            val args = Bundle()
            args.putString("weixin_nickname", nickname)
            result.arguments = args
            return result
        }
    }

    private var nickname: String? = null

    private var messageView: TextView? = null
    private var stepsView: TextView? = null

    private fun setupBackButton() {
        // Two format arguments: a colour argument for main_color, then the nickname. A null
        // nickname becomes an empty string, so the resource still gets both.
        val args = arrayOf<Any?>(HtmlFormat.toColorArg(R.color.main_color), nickname ?: "")
        val context: Context = requireContext()
        val content: Spanned = HtmlFormat.formatHtml(context, R.string.html_bind_mobile_failure, args, null)
        messageView?.text = content
        // trimIndent removes the shared leading spaces, leaving three lines that start with 1., 2.
        // and 3.
        stepsView?.text = """
                1. 先用手机号登录
                2. 然后解绑另一个微信号
                3. 再绑定本微信号
                """.trimIndent()
    }

    // Returns to the first login-related screen found on the back stack
    private fun setupCloseButton() {
        // Without an activity there is no fragment manager, so the click does nothing.
        val fm = activity?.supportFragmentManager ?: return
        // Tags are checked in a fixed order, so WeixinLoginFragment wins when several are present.
        // popToTag gets false for the two login tags and true for BindMobileFragment.
        when {
            fm.findFragmentByTag(WeixinLoginFragment.TAG) != null -> popToTag(WeixinLoginFragment.TAG, false)
            fm.findFragmentByTag(MobileLoginFragment.TAG) != null -> popToTag(MobileLoginFragment.TAG, false)
            fm.findFragmentByTag(BindMobileFragment.TAG) != null -> {
                popToTag(BindMobileFragment.TAG, true)
                RxBus.post(TitleBundleArgs())
            }
            else -> {
                // No known tag was found, so this falls back to goBack and still posts
                // TitleBundleArgs.
                goBack()
                RxBus.post(TitleBundleArgs())
            }
        }
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        messageView = findView(R.id.tv_failure_message) as TextView?
        stepsView = findView(R.id.tv_steps) as TextView?
        (findView(R.id.tv_close) as TextView?)?.setOnClickListener(object: GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                setupCloseButton()
            }
        })
        // Runs after both text views are found, since it writes into them.
        setupBackButton()
    }

    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)
        // Reads the fragment's own arguments, not the args parameter.
        this.nickname = arguments?.getString("weixin_nickname")
    }

    override fun getLayoutId(): Int = R.layout.bind_mobile_failure_fragment
}
