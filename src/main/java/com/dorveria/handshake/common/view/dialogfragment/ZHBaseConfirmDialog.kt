/*
 * Shows a confirm dialog configured by a serializable builder that travels in the fragment
 * arguments. newInstance, or build on the builder, stores the builder under one key; readArguments
 * reads it back, and onViewReady and onStart apply its title, content, button text and cancelable
 * flag.
 */
package com.dorveria.handshake.common.view.dialogfragment

import android.os.Bundle
import android.widget.TextView
import com.dorveria.handshake.R
import java.io.Serializable

/**
 * 一个可被用来设置成二次确认弹层的 DialogFragment
 */
class ZHBaseConfirmDialog : ZHRxDialogFragment() {

    private var builder: ConfirmDialogBuilder? = null

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)
        arguments?.let {
            // A missing or differently typed entry leaves builder null, and the dialog then shows
            // empty content and stays cancelable.
            builder = it.getSerializable(KEY_BUILDER) as? ConfirmDialogBuilder
        }
    }

    override fun getLayoutResId(): Int = R.layout.view_dialogfragment_confirm

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        updateTitle(builder?.title)
        (contentView as? TextView)?.text = builder?.content.orEmpty()
        builder?.buttonText?.let { (buttonView as? TextView)?.text = it }
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCancelable(builder?.cancelable ?: true)
    }

    class ConfirmDialogBuilder : Serializable {

        var title: String? = null
        var content: String? = null
        var buttonText: String? = null
        /**
         * Nullable; onStart treats null, like a missing builder, as cancelable.
         */
        var cancelable: Boolean? = true

        fun build(): ZHBaseConfirmDialog {
            return newInstance(this)
        }
    }

    companion object {

        private const val KEY_BUILDER = "builder"

        fun newInstance(builder: ConfirmDialogBuilder): ZHBaseConfirmDialog {
            val dialog = ZHBaseConfirmDialog()
            val bundle = Bundle()
            bundle.putSerializable(KEY_BUILDER, builder)
            dialog.putArguments(bundle, 0)
            dialog.arguments = bundle
            return dialog
        }
    }
}
