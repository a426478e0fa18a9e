/*
 * Help screen listing six entries, with titles and view ids paired by index in titles and itemIds.
 * initView writes each title into its entry's text_view_item_title, routes every entry click to
 * onClick and wires the back arrow to goBack. onClick drops taps that ClickGuard rejects.
 * Otherwise it opens one of two local fragments, one of three BrowserFragment pages or the update
 * check. initData records a screen view titled "帮助" (help).
 */
package com.dorveria.handshake.feature.me.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorveria.handshake.R
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.module.update.controller.helper.FragmentHelper as AppSettingsNavigator
import com.dorveria.handshake.common.html.ClickThrottle as ClickGuard
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment

class HelpFragment : FDFragment(), View.OnClickListener {
    companion object

    /**
     * Must stay index-aligned with itemIds, since titles[i] is written into itemIds[i]. If itemIds
     * is shorter than titles, the initView loop runs past its end.
     */
    private val titles = arrayOf("关于我们", "使用帮助", "用户协议", "隐私协议", "向产品经理反馈", "检查更新")
    private val itemIds = arrayOf(
        R.id.frame_layout_about_us, R.id.frame_layout_use_help,
        R.id.frame_layout_user_agreement, R.id.frame_layout_privacy_agreement,
        R.id.frame_layout_feedback, R.id.frame_layout_version
    )

    override fun getLayoutResId(): Int {
        return R.layout.fragment_help
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        screenViewHelper.setPageTitle("帮助")
        screenViewHelper.trackScreen()
    }

    override fun initView(savedInstanceState: Bundle?) {
        for (i in titles.indices) {
            val tv = findViewById<ConstraintLayout>(itemIds[i]).findViewById<View>(R.id.text_view_item_title) as TextView
            tv.text = titles[i]
        }
        for (itemId in itemIds) findViewById<ConstraintLayout>(itemId).setOnClickListener(this)
        findViewById<ImageView>(R.id.image_view_back).setOnClickListener { goBack() }
        findViewById<TextView>(R.id.text_view_title).text = "帮助"
    }

    override fun onClick(view: View) {
        if (!ClickGuard.canClick()){
            return
        }
        when (view.id) {
            R.id.frame_layout_about_us -> {
                AboutFragment.newInstance().start()
            }
            R.id.frame_layout_use_help -> {
                UseHelpFragment.newInstance().start()
            }
            R.id.frame_layout_user_agreement -> {
                // Only the user-agreement entry tracks a screen view of its own: a new
                // ScreenViewHelper(true) titled "用户协议" (user agreement), recorded after the
                // browser page starts.
                BrowserFragment.newInstance("https://app.example/webview/agreement").start()
                val screen = ScreenViewHelper(true)
                screen.setPageTitle("用户协议")
                screen.trackScreen()

            }
            R.id.frame_layout_privacy_agreement -> {
                BrowserFragment.newInstance("https://app.example/webview/privacy").start()
            }
            R.id.frame_layout_feedback -> {
                val url = "https://forms.example/f/feedback"
                BrowserFragment.newInstance(url).start()
            }
            R.id.frame_layout_version -> {
                // No page opens from here; this fragment is passed to checkUpdate with true.
                AppSettingsNavigator.checkUpdate(this, true)
            }

        }
    }
}
