/*
 * Builds the chat room detail header and its "more" menu. initView finds the toolbar, title and
 * more button in the fragment, hides the toolbar when hideToolbar is set, and attaches the click
 * handler. updateMoreButton stores which actions are allowed and shows the button only to members.
 * Each click calls buildMenuItems, which turns the stored flags and the fragment's PageInfo answer
 * into the action keys handed to MoreMenuPopWindow. If updateMoreButton runs before initView, it
 * still stores the flags, but it cannot change visibility because moreButton is still null.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.text.FragmentDelegate
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.view.popwindow.MoreMenuPopWindow

/**
 * 行为：
 * - 初始化 "更多"（三点）弹层，按页面能力动态组装操作项
 * - 初始化头部布局并控制 "更多" 按钮显隐
 */
class ChatRoomDetailToolbarHelper(fdFragment: FDFragment, private val hideToolbar: Boolean = false) : FragmentDelegate(fdFragment) {

    private var toolbarLayout: ConstraintLayout? = null
    private var moreButton: ImageView? = null
    private var titleView: TextView? = null
    private var showReport = true
    private var showSayHello = false
    private var showShare = false

    /**
     * This is null when the fragment does not implement PageInfo, and then "apply_again" is never
     * offered.
     */
    private val callback: MaskedBallActionHelper.PageInfo?
        get() = fragment as? MaskedBallActionHelper.PageInfo

    /**
     * Keys come out in a fixed order: share or invite, then the say_hello/never_together pair,
     * then report, then apply_again. For example, with showShare true, the user logged in,
     * showSayHello false, showReport true and canApplyAgain false, the result is
     * ["invite_apply_topic", "report"]. The array can be empty.
     */
    private fun buildMenuItems(): Array<String> {
        val menuItems = mutableListOf<String>()
        if (showShare) {
            if (UserSession.isLoggedIn()) {
                menuItems.add("invite_apply_topic")
            } else {
                menuItems.add("share")
            }
        }
        if (showSayHello) {
            menuItems.add("say_hello")
            menuItems.add("never_together")
        }
        if (showReport) menuItems.add("report")

        // The "== true" test treats a missing callback the same as a false answer.
        if (callback?.canApplyAgain() == true) menuItems.add("apply_again")

        return menuItems.toTypedArray()
    }

    fun initView() {
        toolbarLayout = fragment.findView(R.id.toolbarLayout)
        toolbarLayout?.visibility = if (hideToolbar) View.GONE else View.VISIBLE
        titleView = fragment.findView(R.id.toolbarTitleView)
        moreButton = fragment.findView(R.id.moreButton)
        // The menu is rebuilt on every click, so flags changed by a later updateMoreButton call
        // apply to the next popup.
        moreButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(containerId: Int, view: View?) {
                view?.let {
                    MoreMenuPopWindow(containerId, hostActivity, true).showMenu(view, buildMenuItems())
                }
            }
        })
    }

    /**
     * A null title still makes the title view visible, with empty text.
     */
    fun setTitle(title: String?) {
        titleView?.let {
            it.visibility = View.VISIBLE
            it.text = title
        }
    }

    /**
     * A null showReport falls back to true. The button shows only when isMember is exactly true
     * and at least one flag is set. For example, isMember true with all three flags false gives
     * GONE, and isMember null always gives GONE. apply_again does not count toward visibility.
     */
    fun updateMoreButton(isMember: Boolean?, showReport: Boolean? = true, showSayHello: Boolean = false, showShare: Boolean = true) {
        this.showReport = showReport ?: true
        this.showSayHello = showSayHello
        this.showShare = showShare
        val shouldShow = isMember == true && (this.showReport || this.showSayHello || this.showShare)
        moreButton?.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }
}
