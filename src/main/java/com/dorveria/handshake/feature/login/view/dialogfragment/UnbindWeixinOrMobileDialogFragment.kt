/*
 * Bottom-anchored dialog offering unbind, an optional change-mobile option, and cancel.
 * newInstance stores "type" and "show_change_mobile", and readArguments copies them into fields.
 * onCreateContent looks up the views and wires them through bindCancelButton. Every click goes
 * through one listener that acts by view id and then dismisses the dialog. onStart stretches the
 * window to full width and pins it to the bottom.
 */
package com.dorveria.handshake.feature.login.view.dialogfragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.ZHDialogFragment
import com.dorveria.handshake.events.EmptyPayload

class UnbindWeixinOrMobileDialogFragment : ZHDialogFragment() {
    companion object {
        /**
         * type is handed unchanged to UnbindConfirmDialogFragment. showChangMobile decides whether
         * the change-mobile row and divider are made visible.
         */
        fun newInstance(type: String?, showChangMobile: Boolean): UnbindWeixinOrMobileDialogFragment {
            val args = Bundle()
            args.putString("type", type)
            args.putBoolean("show_change_mobile", showChangMobile)

            val result = UnbindWeixinOrMobileDialogFragment()
            result.arguments = args
            return result
        }
    }

    private var type: String? = null
    private var showChangeMobile: Boolean = false

    private var unbindView: TextView? = null
    private var changeMobileView: TextView? = null
    private var divider: View? = null
    private var cancelView: TextView? = null

    /**
     * Shared by all three options. Unbind builds a confirm dialog for the current type and calls
     * postEmptyEvent on it. Change-mobile posts an EmptyPayload. Cancel matches no branch. Every
     * click, whatever its id, then dismisses this dialog.
     */
    private val clickListener = object : GKOnClickListener() {
        override fun onViewClicked(id: Int, view: View) {
            when (id) {
                R.id.tv_unbind -> {
                    UnbindConfirmDialogFragment.newInstance(type).postEmptyEvent()
                }
                R.id.tv_change_mobile -> {
                    RxBus.post(EmptyPayload())
                }
            }
            dismissAllowingStateLoss()
        }
    }

    override fun clearViews() {
        super.clearViews()
        unbindView = null
        changeMobileView = null
        divider = null
        cancelView = null
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)
        unbindView = findView(R.id.tv_unbind) as TextView?
        changeMobileView = findView(R.id.tv_change_mobile) as TextView?
        divider = findView(R.id.divider)
        cancelView = findView(R.id.tv_cancel) as TextView?
        bindCancelButton()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // The attributes are changed and then assigned back to the window. The result is a
            // dialog that spans the full width and is only as tall as its content.
            val lp = attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes = lp
            setGravity(Gravity.BOTTOM)
            // Applied to the window that onStart has just resized and moved to the bottom.
            setWindowAnimations(R.style.DialogAnimation)
        }
    }

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)
        type = arguments?.getString("type")
        // getBoolean already returns false for a missing key; the elvis handles a null arguments
        // bundle.
        showChangeMobile = arguments?.getBoolean("show_change_mobile") ?: false
    }

    override fun getLayoutId(): Int = R.layout.bottom_unbind_weixin_mobile_dialog_fragment

    // The change-mobile option is only shown when requested by the caller
    private fun bindCancelButton() {
        unbindView?.setOnClickListener(clickListener)
        // When the flag is false, the change-mobile row keeps its layout visibility and gets no
        // listener, so it can never post EmptyPayload.
        if (showChangeMobile) {
            changeMobileView?.visibility = View.VISIBLE
            divider?.visibility = View.VISIBLE
            changeMobileView?.setOnClickListener(clickListener)
        }
        cancelView?.setOnClickListener(clickListener)
    }

}
