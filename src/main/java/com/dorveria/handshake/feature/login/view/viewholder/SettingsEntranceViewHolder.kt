package com.dorveria.handshake.feature.login.view.viewholder

import android.content.Context
import android.text.format.Formatter
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dorveria.handshake.R
import com.dorveria.handshake.blacklist.list.BlacklistFragment
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.ShareWXWebpageDialogFragment
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.login.view.dialogfragment.UnbindWeixinOrMobileDialogFragment
import com.dorveria.handshake.feature.maskedball.model.chat.WebUrlBuilder
import com.dorveria.handshake.feature.me.view.fragment.HelpFragment
import com.dorveria.handshake.module.update.controller.helper.FragmentHelper

/**
 * A settings row that opens something: a title with an optional value on the right. A tap opens
 * or does what the title names.
 */
class SettingsEntranceViewHolder(itemView: View, private val sourceType: Int) : BaseViewHolder(itemView) {

    private val titleView: TextView = findView(R.id.settings_title)
    private val subtitleView: TextView = findView(R.id.settings_subtitle)

    init {
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                open(titleView.text.toString())
            }
        })
    }

    fun bind(title: String?, subtitle: String?) {
        onBind()
        titleView.text = title
        subtitleView.text = subtitle
    }

    private fun open(title: String) {
        // The settings page the row belongs to.
        val settings = FragmentManager.findFragment<Fragment>(itemView)
        when (title) {
            "手机号", "微信" -> UnbindWeixinOrMobileDialogFragment.newInstance(title, "手机号" == title).show()
            "黑名单" -> BlacklistFragment.newInstance().start()
            "清除缓存" -> {
                itemView.context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
                subtitleView.text = cacheSize(itemView.context)
            }
            "检查更新" -> FragmentHelper.checkUpdate(settings, true)
            // The one place the code opens for the public account (the Me page's invite-wx entry).
            "关注递爪公号" -> BrowserFragment.newInstance(WebUrlBuilder.buildApplyParlorUrl()).start()
            // The chosen channel comes back to the settings page, which shares the app from there.
            "向好友推荐递爪" -> ShareWXWebpageDialogFragment.create((settings as FDFragment).hashId).show()
            "关于我们" -> HelpFragment().start()
        }
    }

    companion object {
        /** The size of the app's cache directory, which the 清除缓存 row shows and clears. */
        fun cacheSize(context: Context): String =
            Formatter.formatFileSize(context, context.cacheDir.walk().filter { it.isFile }.sumOf { it.length() })
    }
}
