/*
 * Shows a bottom-anchored dialog with three actions, each of which only dismisses it. The base
 * class inflates the layout from getLayoutResId and calls onViewReady to wire the buttons. onStart
 * then sizes and places the window.
 */
package com.dorveria.handshake.feature.groupchat.view.dialogfragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.GKDialogFragment

class NoTimeCardDialogFragment : GKDialogFragment() {

    companion object {

    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_dialog_no_time_card
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        // findView may return null, so a button missing from the layout is skipped instead of
        // failing.
        findView<View>(R.id.textView_get_more_card)?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClick(viewId: Int, view: View?) {
                dismissDialog()
            }
        })

        findView<View>(R.id.textView_exchange)?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClick(viewId: Int, view: View?) {
                dismissDialog()
            }
        })

        findView<View>(R.id.textView_cancel)?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClick(viewId: Int, view: View?) {
                dismissDialog()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // The dialog window is adjusted in onStart, after the dialog exists. The goal is a
        // full-width, content-height sheet on the bottom edge with no dimming behind it.
        val dialog = getDialogOrNull()
        dialog?.window?.let { window ->
            val params = window.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.run {
                setGravity(Gravity.BOTTOM)
                setDimAmount(0.0f)
            }
        }
    }

}
