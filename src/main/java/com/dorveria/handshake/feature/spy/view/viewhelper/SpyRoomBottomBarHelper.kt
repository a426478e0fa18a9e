/*
 * Wires the spy room's bottom bar and switches it between a control panel and the keyboard.
 * initView fills the view fields that setCollapsed reads, so it must run first. The keyboard
 * button collapses the bar, expand restores it, exit calls goBack, and the mic and speaker buttons
 * call SpyRoomConferenceHelper. Each setCollapsed call also redraws the mic and speaker icons from
 * that helper's current state. onDestroy resets the keyboard helper.
 */
package com.dorveria.handshake.feature.spy.view.viewhelper

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.Group
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.feature.spy.controller.SpyRoomConferenceHelper

class SpyRoomBottomBarHelper(private val keyboardHelper: SpyKeyboardHelper) :
    SpyRoomFragmentObserver() {

    /**
     * Stored mode: true shows the keyboard and hides the control group. It starts false, and a
     * null argument to setCollapsed keeps it unchanged.
     */
    private var collapsed: Boolean = false
    private var controlGroup: Group? = null
    private var muteButton: ImageView? = null
    private var videoButton: ImageView? = null
    private var expandButton: ImageView? = null

    fun initView() {
        keyboardHelper.initViews()

        // The keyboard views above are set up even without a fragment. With no fragment, no button
        // gets a listener and the view fields stay null, so setCollapsed only switches the
        // keyboard.
        val fragment = fragment ?: return

        // 控制面板
        controlGroup = fragment.findView(R.id.control_group)

        // 键盘区域
        val keyboardButton = fragment.findView<ImageView>(R.id.iv_keyboard)
        keyboardButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View?) {
                setCollapsed(true)
            }
        })

        expandButton = fragment.findView(R.id.iv_expand)
        expandButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View?) {
                setCollapsed(false)
            }
        })

        val exitButton = fragment.findView<ImageView>(R.id.iv_exit)
        exitButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View?) {
                this@SpyRoomBottomBarHelper.fragment?.goBack()
            }
        })

        muteButton = fragment.findView(R.id.iv_mic)
        muteButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View?) {
                SpyRoomConferenceHelper.toggleMute()
            }
        })

        videoButton = fragment.findView(R.id.iv_speaker)
        videoButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View?) {
                SpyRoomConferenceHelper.toggleSpeakerphone()
            }
        })
    }

    fun closeKeyboard() {
        keyboardHelper.clearInput()
    }

    override fun onDestroy() {
        super.onDestroy()

        keyboardHelper.reset()
    }

    /**
     * Calling setCollapsed() with no argument re-applies the stored mode and refreshes both icons,
     * so it also serves as a plain redraw.
     */
    fun setCollapsed(collapsed: Boolean? = null) {
        if (collapsed != null) {
            this.collapsed = collapsed
        }
        if (this.collapsed) {
            // 键盘的时候需要隐藏控制区域
            controlGroup?.visibility = View.GONE

            // 显示键盘
            keyboardHelper.show()
        } else {
            controlGroup?.visibility = View.VISIBLE

            // 隐藏键盘
            keyboardHelper.hide()
        }

        // Mic state has three cases, true, false and null, and each maps to its own icon.
        muteButton?.let {
            it.setImageResource(
                when (SpyRoomConferenceHelper.isMicEnabled()) {
                    true -> R.drawable.ic_spy_mic_on
                    false -> R.drawable.ic_spy_mic_off
                    null -> R.drawable.ic_spy_mic_unknown
                }
            )
        }

        // Any speaker state other than true or false falls through to the unknown icon.
        videoButton?.let {
            it.setImageResource(
                when (SpyRoomConferenceHelper.isSpeakerphoneEnabled()) {
                    true -> R.drawable.ic_spy_speaker_on
                    false -> R.drawable.ic_spy_speaker_off
                    else -> R.drawable.ic_spy_speaker_unknown
                }
            )
        }
    }
}
