/*
 * Shows a message dialog configured by a serializable Builder. create puts the Builder into the
 * arguments under "builder", readArguments takes it back out, and onCreateContent and onStart
 * apply it to the views and the dialog. The title becomes the message, subtitle the confirm
 * button's text and confirmText the cancel button's text, while the two visibility flags hide
 * buttons with GONE. Because the Builder travels in the arguments, the same configuration is
 * applied again when the fragment is recreated.
 */
package com.dorveria.handshake.common.view.dialogfragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import java.io.Serializable

/**
 * 通过 Builder 配置标题和两个按钮的 DialogFragment
 */
open class BuilderDialogFragment : ResultDialogFragment() {
    private var builder: Builder? = null

    protected fun bindConfirmButton() = builder

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        arguments?.let {
            // If the value is missing or is not a Builder, builder stays null, which hides both
            // buttons and leaves the dialog cancelable.
            val savedBuilder: Builder? = it.getSerializable("builder") as? Builder
            builder = savedBuilder
        }
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)
        setMessage(builder?.title)
        builder?.subtitle?.let { (confirmButton as? TextView)?.text = it }
        builder?.confirmText?.let { (cancelButton as? TextView)?.text = it }
        (confirmButton as? TextView)?.visibility = if(builder?.firstVisible == true) View.VISIBLE else View.GONE
        (cancelButton as? TextView)?.visibility = if(builder?.secondVisible == true) View.VISIBLE else  View.GONE

    }

    /**
     * Writes to the cancel button, the same view that confirmText fills, so whichever runs later
     * decides the text.
     */
    protected fun setMessageText(message:CharSequence?){
        (cancelButton as? TextView)?.text = message
    }

    override fun getLayoutId() = R.layout.dialog_fragment_title_and_message

    override fun onStart() {
        super.onStart()
        // A null cancelable, which setCancelable(null) allows, falls back to true.
        dialog?.setCancelable(builder?.cancelable ?: true)
    }

    class Builder : Serializable {
        var title :String? = null
        var subtitle:String? = null
        var confirmText:String? = null
        var cancelable:Boolean? = true
        var firstVisible: Boolean = true
        var secondVisible: Boolean = true
        fun build():BuilderDialogFragment{
            return create(this)
        }

        // The same fields, for callers that chain setters.
        @JvmName("withTitle")
        fun setTitle(title: String?) = apply { this.title = title }

        @JvmName("withSubtitle")
        fun setSubtitle(subtitle: String?) = apply { this.subtitle = subtitle }

        @JvmName("withConfirmText")
        fun setConfirmText(confirmText: String?) = apply { this.confirmText = confirmText }

        @JvmName("withCancelable")
        fun setCancelable(cancelable: Boolean?) = apply { this.cancelable = cancelable }

        // The message and the texts of the confirm (positive) and cancel (negative) buttons.
        fun setMessage(message: String?) = apply { this.title = message }

        fun setPositiveText(text: String?) = apply { this.subtitle = text }

        fun setNegativeText(text: String?) = apply { this.confirmText = text }
    }

    /** Shows the dialog; emits true for the confirm button, false for cancel, null otherwise. */
    fun observeResult() = bindCancelButton()

    companion object {
        fun create(builder: Builder): BuilderDialogFragment {
            return BuilderDialogFragment().also {
                val bundle = Bundle()
                bundle.putSerializable("builder", builder)
                it.putStyle(bundle, 0)
                it.arguments = bundle
            }
        }
    }
}
